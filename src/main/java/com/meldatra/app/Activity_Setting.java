package com.meldatra.app;

public class Activity_Setting extends BaseActivity {
}
