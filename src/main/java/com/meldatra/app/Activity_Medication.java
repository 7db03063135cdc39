package com.meldatra.app;

public class Activity_Medication extends BaseActivity {
}
