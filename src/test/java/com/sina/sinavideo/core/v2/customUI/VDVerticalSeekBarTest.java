/*
 * Measures and lays out a VDVerticalSeekBar under Robolectric to check that it keeps the given
 * height, stays narrower than that height, and sizes its progress drawable along the height.
 */
package com.sina.sinavideo.core.v2.customUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VDVerticalSeekBarTest {

	@Test
	public void theBarIsMeasuredUprightAndItsTrackRunsAlongItsHeight() {
		VDVerticalSeekBar bar = new VDVerticalSeekBar(RuntimeEnvironment.getApplication(), null);
		// As in a layout: wrap_content wide, 300 high.
		bar.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		assertEquals(300, bar.getMeasuredHeight());
		// Narrower than tall shows the bar is measured upright, not at its horizontal width.
		assertTrue(bar.getMeasuredWidth() < 300);
		bar.layout(0, 0, bar.getMeasuredWidth(), 300);
		// The drawable's width equals the 300 of height less the left and right padding, so the
		// track is drawn along the bar's height, with the horizontal paddings applied along it.
		assertEquals(300 - bar.getPaddingLeft() - bar.getPaddingRight(), bar.getProgressDrawable().getBounds().width());
	}
}
