/*
 * Declares a subclass of TitleOnlyActivity that adds no members of its own.
 */
package com.evvilio.ac.studentcp;

import com.evvilio.ac.TitleOnlyActivity;

public class StudentCPChildActivity extends TitleOnlyActivity {
}
