package com.meldatra.app;

public class Signup_Activity extends BaseActivity {
}
