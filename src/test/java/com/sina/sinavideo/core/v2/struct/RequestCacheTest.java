/*
 * Checks request caching and the HTTP layer under Robolectric: database-backed replies, the model
 * cache's save rule, the error for a missing struct, a full request queue with cancelAll, and
 * cookies sent back by UrlConnectionExecutor. The socket tests open their own local ServerSocket
 * on a free port and answer or hold requests by hand.
 */
package com.sina.sinavideo.core.v2.struct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import com.sina.sinavideo.core.http2.UrlConnectionExecutor;
import com.sina.sinavideotv.Backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = VDBaseApplication.class)
public class RequestCacheTest {

	/**
	 * Parcels only text, enough for the model cache to store and restore it.
	 */
	static class TextModel extends VDBaseModel {
		private static final long serialVersionUID = 1L;
		final String text;

		TextModel(String text) {
			this.text = text;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(text);
		}
	}

	/** A flat model as ReflectDbCache keeps it: a column for each private field. */
	static class TitleModel extends VDBaseModel {
		/**
		 * Fields are private so the database cache finds them as columns; the outer test class can
		 * still read them.
		 */
		private static final long serialVersionUID = 1L;
		private String title;
		private int num;

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
		}
	}

	@Test
	public void halfDbRequestDeliversTheSavedModelFromTheDatabase() throws Exception {
		Backend.start();
		final List<String> answers = new ArrayList<String>();
		VDBaseRequest.VDBaseRequestDelegate delegate = new VDBaseRequest.VDBaseRequestDelegate() {
			public void onSuccess(VDRequestStruct request) {
				TitleModel model = (TitleModel) request.model;
				// A model delivered with parsed false came from storage, so it is tagged " (db)"
				// to tell it apart from the network's.
				answers.add(model.title + " " + model.num + (request.parsed ? "" : " (db)"));
			}

			public void onError(VDRequestStruct request) {
				answers.add("error");
			}
		};
		for (int i = 1; i <= 2; i++) {
			VDRequestStruct struct = new VDRequestStruct();
			// Both rounds share this key, so the second reads what the first saved.
			struct.key = "Content19";
			// The first only saves to the database; the second reads it too.
			if (i == 1) {
				struct.saveType = VDRequestStruct.eVDRequestStructSaveType.SaveToDB;
			} else {
				struct.cacheType = VDRequestStruct.eVDRequestStructCacheType.HalfDB;
			}
			struct.modelClass = TitleModel.class;
			struct.path = "http://side.video.vendor.example/sourceProgram/tv/getContent.php?cardid=19";
			RequestCache.getInstance().enqueue(new VDBaseRequest() {
				protected VDBaseModel parse(Object o, VDRequestStruct.eVDBaseRequestRawDataType t) throws Exception {
					JSONObject first = ((JSONObject) o).getJSONArray("data").getJSONObject(0);
					TitleModel model = new TitleModel();
					model.title = first.getString("title");
					model.num = first.getInt("num");
					return model;
				}
			}, struct, delegate);
			// Each round adds two answers, so round i waits for 2*i.
			final int count = 2 * i;
			Backend.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return answers.size() >= count;
				}
			});
		}
		// The second request gets the first one's model from the database before the network's.
		assertEquals(Arrays.asList("error", "Film festival opens 137", "Film festival opens 137 (db)",
				"Film festival opens 137"), answers);
	}

	@Test
	public void modelCacheSavesParsedModelsAndSkipsCachedOnes() throws Exception {
		VDRequestStruct struct = new VDRequestStruct();
		struct.key = "CacheTest";
		struct.parsed = true;
		// Saved because parsed is true, marking a model from the network.
		new VDModelCache(struct).save(new TextModel("network"));
		assertEquals("network", ((TextModel) new VDModelCache(struct).load()).text);

		struct.parsed = false;
		new VDModelCache(struct).save(new TextModel("from cache"));
		// The model with parsed false was not saved, so the network one is still loaded.
		assertEquals("network", ((TextModel) new VDModelCache(struct).load()).text);

		struct.key = "Missing";
		// An unknown key loads null rather than throwing.
		assertNull(new VDModelCache(struct).load());
	}

	@Test
	public void aRequestWithoutItsStructReportsTheError() {
		final List<String> calls = new ArrayList<String>();
		// A null struct is rejected at once, with only onError called.
		RequestCache.getInstance().enqueue(new VDBaseRequest() {
			protected VDBaseModel parse(Object o, VDRequestStruct.eVDBaseRequestRawDataType t) {
				return null;
			}
		}, null, new VDBaseRequest.VDBaseRequestDelegate() {
			public void onSuccess(VDRequestStruct request) {
			}

			public void onError(VDRequestStruct request) {
				calls.add(request.errorMessage);
			}
		});
		// The exact error message set for a missing struct.
		assertEquals(Arrays.asList("请求参数为空!"), calls);
	}

	@Test
	public void aFullQueueFailsTheRequestItDropsAndCancelAllDropsTheRest() throws Exception {
		final List<String> calls = new ArrayList<String>();
		VDBaseRequest.VDBaseRequestDelegate delegate = new VDBaseRequest.VDBaseRequestDelegate() {
			public void onSuccess(VDRequestStruct request) {
				calls.add("success");
			}

			public void onError(VDRequestStruct request) {
				calls.add("error " + request.errorMessage);
			}
		};
		// A server that accepts and never answers keeps the three workers' requests in flight;
		// fifteen more wait, and the last one pushes a waiting one out.
		// Straight to that server, not through a proxy that another test set.
		System.clearProperty("http.proxyHost");
		// Port 0 takes any free port, and try-with-resources closes the server at the end.
		try (ServerSocket silent = new ServerSocket(0)) {
			// Bounds each accept call so the test cannot hang.
			silent.setSoTimeout(5000);
			// 19 requests: 3 held by the workers, 15 waiting and 1 more that pushes one out.
			for (int i = 0; i < 19; i++) {
				VDRequestStruct struct = new VDRequestStruct();
				struct.path = "http://127.0.0.1:" + silent.getLocalPort() + "/list?n=" + i;
				RequestCache.getInstance().enqueue(new VDBaseRequest() {
					protected VDBaseModel parse(Object o, VDRequestStruct.eVDBaseRequestRawDataType t) {
						return new TextModel(o.toString());
					}
				}, struct, delegate);
			}
			// Each enqueue reports its cache miss at once.
			assertEquals(19, calls.size());
			// Holding the three accepted connections open keeps the workers busy.
			Socket[] clients = { silent.accept(), silent.accept(), silent.accept() };
			Backend.idleUntil(new Callable<Boolean>() {
				public Boolean call() {
					return calls.size() >= 20;
				}
			});
			// The twentieth call is the error for the pushed-out request.
			assertTrue(calls.get(19), calls.get(19).endsWith("Request Canceled"));
			// Cancels the rest before the server answers, so the answers below must not reach the
			// delegate.
			RequestCache.getInstance().cancelAll(delegate);
			for (Socket client : clients) {
				try {
					// The worker may already have dropped the connection, so a failed write is
					// ignored.
					client.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json;"
							+ " charset=utf-8\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}").getBytes());
					client.close();
				} catch (java.io.IOException aborted) {
				}
			}
			// Gives the workers time to finish and post results, and idling the main looper runs
			// anything posted; the count still being 20 shows that no cancelled request was
			// delivered.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(20, calls.size());
		}
	}

	@Test
	public void aCookieGoesBackAsTheServerSetIt() throws Exception {
		final List<String> sent = new ArrayList<String>();
		System.clearProperty("http.proxyHost");
		try (final ServerSocket server = new ServerSocket(0)) {
			Thread serving = new Thread() {
				public void run() {
					try {
						for (int i = 0; i < 2; i++) {
							Socket client = server.accept();
							BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
							// Reads request headers up to the blank line, keeping only Cookie
							// lines.
							for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
								if (line.startsWith("Cookie")) {
									sent.add(line);
								}
							}
							// The cookie value itself contains '=', to check that the value is
							// split at the first '=' only.
							client.getOutputStream().write(("HTTP/1.1 200 OK\r\nSet-Cookie: sid=a=b; Path=/\r\n"
									+ "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes());
							client.close();
						}
					} catch (IOException e) {
					}
				}
			};
			serving.start();
			UrlConnectionExecutor executor = new UrlConnectionExecutor();
			for (int i = 0; i < 2; i++) {
				executor.executeGet(null, 0, 0, null, "http://127.0.0.1:" + server.getLocalPort() + "/");
			}
			// Waits for both requests to be served, at most 5 seconds.
			serving.join(5000);
		}
		// Only the second request carries a cookie, and it returns the value whole, including its
		// '='.
		assertEquals(Arrays.asList("Cookie: sid=a=b;"), sent);
	}
}
