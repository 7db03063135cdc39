package com.meldatra.app;

public class PetDashboardActivity extends BaseActivity {
}
