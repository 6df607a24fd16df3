package com.syrifen.cloudcard.ui;

/**
 * 启动页，沿用customviewpager包中的实现
 */
public class WelcomeActivity extends com.syrifen.cloudcard.ui.customviewpager.WelcomeActivity{
}
