package com.meldatra.app;

public class Activity_MedicalCondition extends BaseActivity {
}
