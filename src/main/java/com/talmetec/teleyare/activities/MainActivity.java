package com.talmetec.teleyare.activities;

/**
 * The app's main screen (drawer, bottom tabs and their pages). All of it is BaseMainActivity with
 * its default layout activity_main.
 */
public class MainActivity extends BaseMainActivity {
}
