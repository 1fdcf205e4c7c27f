package com.fenvonix.messenger.ui.views;

import com.fenvonix.messenger.ui.base.BaseActivity;

public class MainActivity extends BaseActivity {
}
