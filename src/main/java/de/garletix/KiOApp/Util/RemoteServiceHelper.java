/*
 * Looks up a product title by pzn with two GET requests on the calling thread. The init address
 * returns a token under "api". The products path then gets a timestamp, an MD5 of secret,
 * timestamp and token, and the pzn. The title of the first element's "Product" is returned. On an
 * I/O or JSON error or a non-200 product reply the result is "FEHLER"; it is null when a 200 reply
 * body has two characters or fewer, e.g. "[]".
 */
package de.garletix.KiOApp.Util;

import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteServiceHelper
{
	private static final String REMOTE_SERVICE_AUTHORITY = "products.api.example";

	private static final String REMOTE_SERVICE_PATH = "api/products.json";

	private static final String REMOTE_INIT_SERVICE_ADRESS = "https://products.api.example/api/init.json";

	private static final String API_SECRET = "YOUR_API_SECRET";

	private static final String API_KEY = "YOUR_API_KEY";

	public String callRemoteService(String pzn)
	{
		String returnValue = null;

		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

		StrictMode.setThreadPolicy(policy);

		// Stays empty on a non-200 init reply, so the parse below throws and the result is
		// "FEHLER".
		StringBuilder jsonTokenBuilder = new StringBuilder();

		StringBuilder jsonProductBuilder;

		String remote_token;

		try
		{
			/* Request1 zum Erzeugen des Tokens */

			HttpClient httpClient = new DefaultHttpClient();

			HttpGet httpGet = new HttpGet(REMOTE_INIT_SERVICE_ADRESS);

			HttpResponse response = httpClient.execute(httpGet);

			StatusLine statusLine = response.getStatusLine();

			int statusCode = statusLine.getStatusCode();

			if (statusCode == HttpStatus.SC_OK)
			{
				HttpEntity entity = response.getEntity();

				InputStream stream = entity.getContent();

				BufferedReader in = new BufferedReader(new InputStreamReader(stream));

				String line;

				while ((line = in.readLine()) != null)
				{
					jsonTokenBuilder.append(line);
				}

				in.close();
			}

			JSONObject response1 = new JSONObject(jsonTokenBuilder.toString());

			// The token sits under "api", unlike the export service, which has it at the top
			// level.
			remote_token = response1.getJSONObject("api").getString("token");

			/* /Request1 */

			/* Request2 zum Abfragen des Produkts */

			jsonProductBuilder = new StringBuilder();

			String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

			// Unlike the export signature, this one carries no user data: only secret, timestamp
			// and token, joined by commas.
			String token = new StringBuilder().append(API_SECRET).append(",").append(timestamp).append(",").append(remote_token).toString();

			String md5Token = createMD5(token);

			// The signature travels in the query string together with the timestamp it was built
			// from.
			Uri jsonEndPoint = new Uri.Builder().scheme("https").authority(REMOTE_SERVICE_AUTHORITY).path(REMOTE_SERVICE_PATH).appendQueryParameter("timestamp", timestamp).appendQueryParameter("token", md5Token).appendQueryParameter("pzn", pzn).build();

			httpGet = new HttpGet(jsonEndPoint.toString());

			response = httpClient.execute(httpGet);

			statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK)
			{
				HttpEntity entity = response.getEntity();

				InputStream stream = entity.getContent();

				BufferedReader in = new BufferedReader(new InputStreamReader(stream));

				String line;

				while ((line = in.readLine()) != null)
				{
					jsonProductBuilder.append(line);
				}

				in.close();
			} else
			{
				// The body stays empty, so the length check below skips parsing and "FEHLER" is
				// kept.
				returnValue = "FEHLER";
			}

			// Releases the client's connections once both requests are done.
			httpClient.getConnectionManager().shutdown();

			/* /Request2 */

			if (jsonProductBuilder.toString().length() > 2)
			{
				// An array without elements but longer than two characters makes getJSONObject(0)
				// throw, giving "FEHLER".
				JSONArray products = new JSONArray(jsonProductBuilder.toString());

				returnValue = products.getJSONObject(0).getJSONObject("Product").getString("title");
			}
		} catch (IOException ex)
		{
			Log.e(RemoteServiceHelper.class.getName(), "Fehler bei der Webservice Anfrage.");
			ex.printStackTrace();
			returnValue = "FEHLER";
		} catch (JSONException ex)
		{
			Log.e(RemoteServiceHelper.class.getName(), "Fehler bei der Webservice Anfrage.");
			ex.printStackTrace();
			returnValue = "FEHLER";
		}

		return returnValue;
	}

	/**
	 * Same hex MD5 as in the export helper: 32 lowercase characters, or null if MD5 is
	 * unavailable.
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
				sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
			}
			returnValue = sb.toString();
		} catch (NoSuchAlgorithmException e)
		{
			Log.e(RemoteServiceHelper.class.getName(), "Fehler beim Erzeugen des MD5");

			e.printStackTrace();
		}

		return returnValue;
	}
}
