/*
 * A page with only the title bar, titled by the arg_title_text extra.
 */
package com.evvilio.ac.book;

import com.evvilio.ac.TitleOnlyActivity;

public class BookActivity extends TitleOnlyActivity {
}
