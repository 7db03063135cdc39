package com.meldatra.app;

public class Add_Medication extends BaseActivity {
}
