/*
 * Base for screens that build their own layout into container. The constructor stores the context
 * and a non-null bundle, then calls init and setListener; after that, getView hands container out
 * at full width and height. It also offers shared helpers for enter and exit animations and one
 * reusable progress dialog, plus empty lifecycle hooks that subclasses may override.
 */
package com.melriNor.ui.pass.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melriNor.R;

/**
 * 各个子View所继承的基类
 *
 */
public abstract class BaseView implements View.OnClickListener {

	protected Context context;
	protected LayoutInflater inflater;
	protected Bundle bundle;
	protected ViewGroup container;
	protected ProgressDialog pd = null; // 进度条对话框
	
	/**
	 * init runs inside this constructor, before a subclass's own field initializers, so any
	 * subclass field given an initializer is reassigned after init. init must also set container,
	 * which getView and the animation helpers use.
	 */
	public BaseView(Context context,Bundle bundle) {
		this.context = context;
		// A null bundle leaves the field unchanged, so it stays null until setBundle is called.
		if(bundle != null){
			this.bundle = bundle;
		}
		inflater = LayoutInflater.from(context);
		init();
		setListener();
	}
	public View getView(){
		container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return container;
	}
	protected abstract void init();
	protected abstract void setListener();
	protected void loadData(){};
	@Override
	public void onClick(View v) {
	}
	
	//设置界面进入/退出的动画
	/**
	 * 布局从右到左进入动画
	 */
	protected void setEnterAnimationRightToLeft(){
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.enter_right_to_left);
		animation.setFillAfter(true);
		// setFillAfter keeps the view at the animation's end state once it finishes.
		container.setAnimation(animation);
	}
	/**
	 * 布局从右到左退出动画
	 */
	protected void setExitAnimationRightToLeft(){
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.exit_right_to_left);
		animation.setFillAfter(true);
	    container.setAnimation(animation);
	}
	
	
	protected void setEnterAnimationLeftToRight(){
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.enter_left_to_right);
		animation.setFillAfter(true);
		container.setAnimation(animation);
	}
	
	protected void setExitAnimationLeftToRight(){
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.exit_left_to_right);
		animation.setFillAfter(true);
	    container.setAnimation(animation);
	}
	
	public void onPause() {
		
	}
	
	public void onResume() {
		
	}
	
	public Bundle getBundle() {
		return bundle;
	}
	
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}
	
	protected void showDialog(String message) {
		// An existing dialog is reused with its first message, so a later call with a different
		// text still shows the old text until cancelDialog clears pd.
		if (pd == null) {
			pd = new ProgressDialog(context);
			pd.setMessage(message);
			pd.setCancelable(true);
		}
		pd.show();
	}
	
	protected void cancelDialog() {
		if (pd != null)
			if (pd.isShowing()) {
				pd.dismiss();
			}
		// Setting pd to null even when it was not showing makes the next showDialog build a fresh
		// dialog with the new message.
		pd = null;
	}

}
