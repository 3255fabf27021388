/*
 * Screen that gotoPerio on the index page opens; it shows only the title it is given.
 */
package com.evvilio.ac.perio;

import com.evvilio.ac.TitleOnlyActivity;

public class PerioActivity extends TitleOnlyActivity {
}
