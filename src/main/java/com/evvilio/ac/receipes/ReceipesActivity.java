/*
 * Screen that gotoReceipes on the index page opens; it shows only the title it is given.
 */
package com.evvilio.ac.receipes;

import com.evvilio.ac.TitleOnlyActivity;

public class ReceipesActivity extends TitleOnlyActivity {
}
