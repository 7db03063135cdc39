package com.meldatra.app;

public class PersonDashboardActivity extends BaseActivity {
}
