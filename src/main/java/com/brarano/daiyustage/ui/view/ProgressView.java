/*
 * Holds no state or behavior; it has only a public no-argument constructor.
 */
package com.brarano.daiyustage.ui.view;

/**
 * 注册页的验证码倒计时辅助类;注册页只创建它,倒计时由页面自己的 CountDownTimer 完成
 */
public class ProgressView {

    public ProgressView() {
    }
}
