/*
 * Declares a subclass of TitleOnlyActivity with no members of its own.
 */
package com.evvilio.ac.zyty;

import com.evvilio.ac.TitleOnlyActivity;

public class ZytyChildActivity extends TitleOnlyActivity {
}
