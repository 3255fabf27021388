/*
 * Screen that gotoNews on the index page opens; it shows only the title it is given.
 */
package com.evvilio.ac.news;

import com.evvilio.ac.TitleOnlyActivity;

public class NewsListActivity extends TitleOnlyActivity {
}
