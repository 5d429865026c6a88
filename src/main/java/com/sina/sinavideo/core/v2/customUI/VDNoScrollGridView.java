/*
 * GridView that turns off overscroll when constructed and asks for an unbounded height when
 * measured, so it lays out every row instead of scrolling.
 */
package com.sina.sinavideo.core.v2.customUI;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 禁用滚动反弹效果、完整展开全部内容的GridView
 */
public class VDNoScrollGridView extends GridView {
	
	/**
	 * XML布局实例化
	 * @param context 外部程序上下文
	 * @param attrs XML属性集
	 */
	public VDNoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		disableOverScroll();
	}
	
	/**
	 * XML布局实例化
	 * @param context 外部程序上下文
	 * @param attrs XML属性集
	 * @param defStyle 默认样式
	 */
	public VDNoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		disableOverScroll();
	}
	
	/**
	 * 取消反弹效果
	 */
	private void disableOverScroll() {
		try {
			// Looked up by reflection on the runtime class. If the platform has no public
			// setOverScrollMode(int), the exception is ignored and the view keeps its default
			// overscroll.
			Method overscroll = getClass().getMethod("setOverScrollMode", int.class);
			if (overscroll != null) {
				try {
					overscroll.invoke(this, View.OVER_SCROLL_NEVER);
				} catch (InvocationTargetException e) {
					
				} catch (IllegalAccessException e) {
					
				}
			}
		} catch (NoSuchMethodException e) {
			
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so shifting MAX_VALUE right by two gives
		// the largest size that fits. With AT_MOST the grid may grow to its full content height.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
