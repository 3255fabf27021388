package com.evvilio;

/**
 * 没有侧滑菜单的MyCommActivity
 */
public abstract class MyNoSlidingCommActivity extends MyCommActivity {
}
