/*
 * Uploads diary entries to a remote service in two HTTPS requests on the calling thread. A GET to
 * the init path with email and name returns a token. Then a POST to the execute path sends an MD5
 * signature, a timestamp in seconds and the entries as a JSON array. The reply's "status" string
 * is returned, "FEHLER" after an I/O or JSON error, or null when the reply body has two characters
 * or fewer.
 */
package de.garletix.KiOApp.Util;

import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import de.garletix.KiOApp.Models.DiaryEntry;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteExportServiceHelper
{
	private static final String REMOTE_SERVICE_AUTHORITY = "diary.api.example";

	private static final String REMOTE_SERVICE_PATH = "api/execute.json";

	private static final String REMOTE_INIT_SERVICE_PATH = "api/init.json";

	/**
	 * The secret enters only the hashed token and is never sent as plain text.
	 */
	private static final String API_SECRET = "YOUR_API_SECRET";

	private static final String API_KEY = "YOUR_API_KEY";

	public String callRemoteService(String email, String name, List<DiaryEntry> diaryEntries)
	{
		String returnValue = null;

		// Replaces the calling thread's StrictMode policy, so network calls on that thread are not
		// rejected.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

		StrictMode.setThreadPolicy(policy);

		StringBuilder dataBuilder;

		String remote_token;

		HttpClient httpClient = getNewHttpClient();

		try
		{
			/* Request1 zum Erzeugen des Tokens */
			Uri.Builder tokenBuilder = new Uri.Builder();

			StringBuilder tokenResponseBuilder = new StringBuilder();

			Uri tokenRequest = tokenBuilder.scheme("https").authority(REMOTE_SERVICE_AUTHORITY).path(REMOTE_INIT_SERVICE_PATH).appendQueryParameter("email", email).appendQueryParameter("name", name).build();

			HttpGet httpGet = new HttpGet(tokenRequest.toString());

			HttpResponse tokenHttpResponse = httpClient.execute(httpGet);

			StatusLine statusLine = tokenHttpResponse.getStatusLine();

			int statusCode = statusLine.getStatusCode();

			// A non-200 reply leaves the builder empty, so the JSON parse below throws and the
			// method returns "FEHLER".
			if (statusCode == HttpStatus.SC_OK)
			{
				HttpEntity entity = tokenHttpResponse.getEntity();

				InputStream in = entity.getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(in));

				String line;

				while ((line = reader.readLine()) != null)
				{
					tokenResponseBuilder.append(line);
				}
			}

			JSONObject response1 = new JSONObject(tokenResponseBuilder.toString());

			// The value is discarded, but the call still throws JSONException when "server" or
			// "time" is missing, so the reply must contain them.
			response1.getJSONObject("server").getString("time");

			remote_token = response1.getString("token");

			/* /Request1 */

			/* Request2 zum Senden der Daten */

			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");

			JSONArray data = new JSONArray();

			// A null or empty list sends the array "[]".
			if (diaryEntries != null && !diaryEntries.isEmpty())
			{
				for (DiaryEntry entry : diaryEntries)
				{
					JSONObject o = new JSONObject();

					// Dates go out as day.month.year, e.g. 05.03.2021.
					o.put("datum", sdf.format(entry.getEntryDate().getTime()));

					// Decimal points become commas, e.g. a weight printed as 72.5 is sent as
					// "72,5"; zero is taken to mean not recorded and is sent as JSON null.
					String weight = String.valueOf(entry.getWeight()).replace(".", ",");

					if (entry.getWeight() != 0)
					{
						o.put("gewicht", weight);
					} else
					{
						o.put("gewicht", JSONObject.NULL);
					}

					String bloodPressureMorning = entry.getBloodPressureMorningSystolic() + "," + entry.getBloodPressureMorningDiastolic();

					// Both values must be non-zero, e.g. 120 and 80 are sent as "120,80";
					// otherwise the field is null.
					if (entry.getBloodPressureMorningSystolic() != 0 && entry.getBloodPressureMorningDiastolic() != 0)
					{
						o.put("bdmorgens", bloodPressureMorning);
					} else
					{
						o.put("bdmorgens", JSONObject.NULL);
					}

					String bloodPressureEvening = entry.getBloodPressureEveningSystolic() + "," + entry.getBloodPressureEveningDiastolic();

					if (entry.getBloodPressureEveningSystolic() != 0 && entry.getBloodPressureEveningDiastolic() != 0)
					{
						o.put("bdabends", bloodPressureEvening);
					} else
					{
						o.put("bdabends", JSONObject.NULL);
					}

					String liquidIncoming = String.valueOf(entry.getLiquidIncoming()).replace(".", ",");

					if (entry.getLiquidIncoming() != 0)
					{
						o.put("einfuhr", liquidIncoming);
					} else
					{
						o.put("einfuhr", JSONObject.NULL);
					}

					String liquidOutgoing = String.valueOf(entry.getLiquidOutgoing()).replace(".", ",");

					if (entry.getLiquidOutgoing() != 0)
					{
						o.put("ausfuhr", liquidOutgoing);
					} else
					{
						o.put("ausfuhr", JSONObject.NULL);
					}

					String temperature = String.valueOf(entry.getTemperature()).replace(".", ",");

					if (entry.getTemperature() != 0)
					{
						o.put("temp", temperature);
					} else
					{
						o.put("temp", JSONObject.NULL);
					}

					if (entry.getParticularity() != null)
					{
						o.put("besonderheiten", entry.getParticularity());
					} else
					{
						o.put("besonderheiten", JSONObject.NULL);
					}

					data.put(o);
				}
			}

			// The same seconds value is signed and sent, so the server can rebuild the hash.
			String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
			// Order is secret, timestamp, token, email, name, joined by commas; the server must
			// hash the same sequence.
			String token = new StringBuilder().append(API_SECRET).append(",").append(timestamp).append(",").append(remote_token).append(",").append(email).append(",").append(name).toString();
			String md5Token = createMD5(token);
			Uri dataPostUri = new Uri.Builder().scheme("https").authority(REMOTE_SERVICE_AUTHORITY).path(REMOTE_SERVICE_PATH).build();

			dataBuilder = new StringBuilder();
			HttpPost httpPost = new HttpPost(dataPostUri.toString());

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("token", md5Token));
			nameValuePairs.add(new BasicNameValuePair("timestamp", timestamp));
			nameValuePairs.add(new BasicNameValuePair("data", data.toString()));

			// Parameters are form-encoded as UTF-8, with the JSON array as one field.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpResponse responseData = httpClient.execute(httpPost);

			statusCode = responseData.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK)
			{
				HttpEntity entity = responseData.getEntity();

				InputStream in = entity.getContent();

				BufferedReader reader = new BufferedReader(new InputStreamReader(in));

				String line;

				while ((line = reader.readLine()) != null)
				{
					dataBuilder.append(line);
				}
			}

			/* /Request2 */

			if (dataBuilder.toString().length() > 2)
			{
				// Reached only for bodies longer than two characters; a non-200 reply gives an
				// empty body and the method returns null.
				JSONObject dataResponse = new JSONObject(dataBuilder.toString());

				// A missing "status" key throws JSONException and the method returns "FEHLER".
				returnValue = dataResponse.getString("status");
			}
		} catch (IOException ex)
		{
			// Only I/O and JSON errors are caught; other runtime exceptions reach the caller.
			Log.e(RemoteExportServiceHelper.class.getName(), "Fehler bei der Webservice Anfrage.");
			ex.printStackTrace();
			returnValue = "FEHLER";
		} catch (JSONException ex)
		{
			Log.e(RemoteExportServiceHelper.class.getName(), "Fehler bei der Webservice Anfrage.");
			ex.printStackTrace();
			returnValue = "FEHLER";
		}
		return returnValue;
	}

	/**
	 * Returns the MD5 of the token as 32 lowercase hex characters, or null if MD5 is unavailable.
	 */
	private String createMD5(String token)
	{
		String returnValue = null;

		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] array = md.digest(token.getBytes());
			StringBuilder sb = new StringBuilder();

			for (byte b : array)
			{
				// OR with 0x100 forces three hex digits and substring keeps the last two, e.g.
				// byte 0x0A gives "10a" and then "0a".
				sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
			}
			returnValue = sb.toString();
		} catch (NoSuchAlgorithmException e)
		{
			Log.e(RemoteExportServiceHelper.class.getName(), "Fehler beim Erzeugen des MD5");

			e.printStackTrace();
		}

		return returnValue;
	}

	/**
	 * Builds an HTTP/1.1 client with UTF-8 content and a thread-safe connection manager for http
	 * on 80 and https on 443; if setup throws, it falls back to a default client.
	 */
	private HttpClient getNewHttpClient()
	{
		HttpClient returnValue;
		try
		{
			SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();

			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);

			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();

			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));

			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

			returnValue = new DefaultHttpClient(ccm, params);
		} catch (Exception e)
		{
			returnValue = new DefaultHttpClient();
		}
		return returnValue;
	}
}
