package com.melriNor.ui.set;

/**
 * 官方微博、功能介绍、首页推荐和知识页面: the same in-app web page as WebActivity, reading the
 * extras "url" and "title".
 */
public class MicroblogView extends WebActivity {
}
