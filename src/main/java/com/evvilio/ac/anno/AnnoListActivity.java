/*
 * Screen that gotoAnno on the index page opens; it shows only the title it is given.
 */
package com.evvilio.ac.anno;

import com.evvilio.ac.TitleOnlyActivity;

public class AnnoListActivity extends TitleOnlyActivity {
}
