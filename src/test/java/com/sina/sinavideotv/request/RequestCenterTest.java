package com.sina.sinavideotv.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sina.sinavideo.core.v2.struct.VDBaseRequest;
import com.sina.sinavideo.core.v2.struct.VDRequestStruct;
import com.sina.sinavideotv.Backend;
import com.sina.sinavideotv.channel.ChannelData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestCenterTest {

	/** Each answer as "success <first title>" or "error <message>", with its cache flag. */
	private final List<String> answers = new ArrayList<String>();

	private final VDBaseRequest.VDBaseRequestDelegate delegate = new VDBaseRequest.VDBaseRequestDelegate() {
		public void onSuccess(VDRequestStruct request) {
			answers.add("success " + ((ChannelData) request.model).mChannelItemDatas.get(0).mTitle
					+ (request.useCache ? "" : " (cached)"));
		}

		public void onError(VDRequestStruct request) {
			answers.add("error " + request.errorMessage);
		}
	};

	private Callable<Boolean> answered(final int count) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return answers.size() >= count;
			}
		};
	}

	@Before
	public void startBackend() throws Exception {
		Backend.start();
	}

	@Test
	public void channelRequestDeliversTheServedModelThenServesItFromCache() throws Exception {
		RequestCenter.getInstance().requestChannel(19, delegate);
		Backend.idleUntil(answered(2));
		assertTrue(answers.get(0).startsWith("error "));
		assertEquals("success Film festival opens", answers.get(1));

		// A second request gets the cached model at once, then the network's.
		RequestCenter.getInstance().requestChannel(19, delegate);
		assertEquals("success Film festival opens (cached)", answers.get(2));
		Backend.idleUntil(answered(4));
		assertEquals("success Film festival opens", answers.get(3));
	}

	@Test
	public void failuresReachOnError() throws Exception {
		RequestCenter.getInstance().requestChannel(99, delegate);
		Backend.idleUntil(answered(2));
		assertTrue(answers.get(1), answers.get(1).contains("404"));
	}
}
