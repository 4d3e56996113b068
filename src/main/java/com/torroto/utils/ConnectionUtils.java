/*
 * Builds and edits URL strings and runs HTTP GET and POST requests over HttpURLConnection. Query
 * strings are parsed into an ordered map by getQueryParams and rebuilt by getQuery, so every
 * URL-editing method shares that round trip and its rule that pairs with an empty value or no "="
 * are dropped. doGet and doPost hand the request to doRequest. doRequest opens a configured
 * connection through getHttpsURLConnection, sets headers, writes any body, follows Location
 * headers by hand and wraps the full response text and final status in a Response. doRequest lets
 * IOException through, while the doGet and doPost wrappers turn it into TechnicalException.
 */
package com.torroto.utils;

import com.torroto.exceptions.TechnicalException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class ConnectionUtils
{

	/**
	 * Milliseconds, so 30 s, applied to the first connection and to each redirect connection in
	 * doRequest; CONNECT_TIMEOUT likewise.
	 */
	private static int							READ_TIMEOUT				= 30000;
	private static int							CONNECT_TIMEOUT				= 30000;

	public static final String				SECURITY_KEY				= "YOUR_SECURITY_KEY";
	/**
	 * Sent as the User-Agent header by doGet(URL); doGet(URL, String) and doRequest leave the
	 * header unset when given null.
	 */
	public static final String				USER_AGENT					= "Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";

	public static String addParamsToBaseUrl(URL url, URL urlParams)
	{
		Map<String, String> origQueryParams = getQueryParams(url);
		Map<String, String> extraParams = getQueryParams(urlParams);
		if (origQueryParams == null)
		{
			origQueryParams = new HashMap<String, String>();
		}

		if (extraParams != null)
		{
			Set<String> keys = extraParams.keySet();
			if (keys != null)
			{
				for (String key : keys)
				{
					if (key != null)
					{
						String value = extraParams.get(key);
						if (value == null)
						{
							value = "";
						}
						origQueryParams.put(key, value);
					}
				}
			}
		}

		String result = null;
		try
		{
			String paramUrl = url.getRef();
			String urlParamsStr = urlParams.getRef();

			if (StringUtil.isEmpty(urlParamsStr))
			{
				urlParamsStr = "";
			}

			if (!StringUtil.isEmpty(paramUrl))
			{
				urlParamsStr = paramUrl + (StringUtil.isEmpty(urlParamsStr) ? "" : ("&" + urlParamsStr));
			}

			if (!StringUtil.isEmpty(urlParamsStr))
			{
				urlParamsStr = "#" + urlParamsStr;
			}
			else
			{
				urlParamsStr = "";
			}

			result = url.getProtocol() + "://" + url.getAuthority() + url.getPath() + "?" + getQuery(origQueryParams) + urlParamsStr;
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
			// Reached only if UTF-8 encoding fails inside getQuery; the caller then gets null.
			result = null;
		}

		return result;
	}

	/**
	 * Parses one "key=value" pair, splitting at the first "=" so that "a=b=c" gives key a and
	 * value b=c, URL-decodes both parts and passes them to the Map overload. Returns null for
	 * empty input, input without "=", input ending in "=" or any decode error. The result's query
	 * holds only this pair; the url's own query is not carried over.
	 */
	public static String addParamsToUrl(URL url, String paramsAsString)
	{
		String result = null;
		if (StringUtil.isEmpty(paramsAsString))
		{
			return result;
		}

		int equalsIndex = paramsAsString.indexOf("=");
		if (equalsIndex == -1 || (equalsIndex + 1 >= paramsAsString.length()) || (equalsIndex >= paramsAsString.length()))
		{
			return result;
		}

		try
		{
			Map<String, String> paramMap = new HashMap<String, String>(1);
			String key = URLDecoder.decode(paramsAsString.substring(0, equalsIndex), "UTF-8");
			String value = URLDecoder.decode(paramsAsString.substring(equalsIndex + 1), "UTF-8");
			paramMap.put(key, value);
			result = addParamsToUrl(url, paramMap);
		}
		catch (Exception e)
		{
			// Nothing
		}
		return result;
	}

	public static String addParamsToUrl(URL url, Map<String, String> queryParams) throws UnsupportedEncodingException
	{
		String fragment = url.getRef();
		return getHost(url) + "?" + getQuery(queryParams) + (StringUtil.isEmpty(fragment) ? "" : ("#" + fragment));
	}

	/**
	 * The "\\A" delimiter matches only at the start of input, so the single token is the whole
	 * stream and an empty stream yields "". This Scanner decodes with the platform default
	 * charset.
	 */
	private static String convertStreamToString(java.io.InputStream is)
	{
		java.util.Scanner s = new java.util.Scanner(is).useDelimiter("\\A");
		return s.hasNext() ? s.next() : "";
	}

	public static String doGet(URL url) throws TechnicalException
	{
		return doGet(url, USER_AGENT);
	}

	/**
	 * Returns the body from doRequest with method GET and no extra headers. doRequest returns a
	 * Response or throws, and its IOException becomes a TechnicalException that keeps the cause.
	 */
	public static String doGet(URL url, String userAgent) throws TechnicalException
	{
		HttpURLConnection httpsURLConnection = null;
		BufferedReader streamReader = null;
		String result = null;
		try
		{
			Response response = doRequest(url, null, "GET", userAgent, null);
			if (response != null)
			{
				return response.getBody();
			}
		}
		catch (IOException e)
		{
			throw new TechnicalException(e);
		}

		long t = System.currentTimeMillis();
		try
		{
			CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));

			httpsURLConnection = (HttpURLConnection) url.openConnection();

			if (userAgent != null)
			{
				httpsURLConnection.setRequestProperty("User-Agent", userAgent);
			}

			httpsURLConnection.setInstanceFollowRedirects(true);
			HttpURLConnection.setFollowRedirects(true);

			for (int i = 0; i < 5 && httpsURLConnection.getResponseCode() != 200; i++)
			{
				String location = httpsURLConnection.getHeaderField("Location");
				if (!StringUtil.isEmpty(location))
				{
					String cookies = httpsURLConnection.getHeaderField("Set-Cookie");
					httpsURLConnection = (HttpURLConnection) new URL(location).openConnection();
					httpsURLConnection.setRequestProperty("Cookie", cookies);
					httpsURLConnection.setRequestProperty("Accept-Charset", "UTF-8");
					httpsURLConnection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
					httpsURLConnection.addRequestProperty("User-Agent", userAgent);
					System.out.println("Redirect url: " + location);
				}
			}

			streamReader = new BufferedReader(new InputStreamReader(httpsURLConnection.getInputStream(), "UTF-8"));
			StringBuilder responseStrBuilder = new StringBuilder();

			String inputStr;
			while ((inputStr = streamReader.readLine()) != null)
			{
				responseStrBuilder.append(inputStr).append("\n");
			}
			result = responseStrBuilder.toString();
		}
		catch (IOException e)
		{
			throw new TechnicalException(e);
		}
		finally
		{
			if (streamReader != null)
			{
				try
				{
					streamReader.close();
				}
				catch (IOException e)
				{
					// Nothing to do
				}
			}

			if (httpsURLConnection != null)
			{
				try
				{
					httpsURLConnection.disconnect();
				}
				catch (Exception e)
				{
					// Nothing to do
				}
			}
			Log.d(Constants.LOG_TAG, "Request done in " + (System.currentTimeMillis() - t));
		}
		return result;
	}

	/**
	 * Opens a UTF-8 reader on the response body with no timeouts or headers set, and the caller
	 * must close it. Any failure becomes a TechnicalException carrying only the message, not the
	 * cause.
	 */
	public static BufferedReader doGetBufferedReader(URL url) throws TechnicalException
	{
		BufferedReader buffer = null;
		try
		{
			URLConnection connection = url.openConnection();
			InputStreamReader inputStream = new InputStreamReader(connection.getInputStream(), "UTF-8");
			buffer = new BufferedReader(inputStream);
		}
		catch (Exception e)
		{
			throw new TechnicalException(e.getMessage());
		}
		return buffer;
	}

	/**
	 * A malformed url string raises MalformedURLException, which is an IOException, so it also
	 * surfaces as a TechnicalException with the message only.
	 */
	public static String doPost(String url, String body, String userAgent) throws TechnicalException
	{
		String result = null;
		try
		{
			URL urlObj = new URL(url);
			result = doPost(urlObj, body, userAgent);
		}
		catch (IOException e)
		{
			throw new TechnicalException(e.getMessage());
		}
		return result;
	}

	public static String doPost(URL url, String body, String userAgent) throws TechnicalException
	{
		return doPost(url, body, userAgent, null);
	}

	/**
	 * Only the body is returned, so the status code is dropped. A null or empty body writes
	 * nothing, though the method is still POST. A status of 400 or above makes getInputStream
	 * throw inside doRequest, and that reaches the caller as a TechnicalException.
	 */
	public static String doPost(URL url, String body, String userAgent, Map<String, String> optionalHeaders) throws TechnicalException
	{
		String result = null;
		try
		{
			Response response = doRequest(url, body, "POST", userAgent, optionalHeaders);

			if (response != null)
			{
				result = response.getBody();
			}
		}
		catch (IOException e)
		{
			throw new TechnicalException(e.getMessage());
		}
		return result;
	}

	/**
	 * Order matters here. Request properties and doOutput must be set before getOutputStream
	 * connects, and the body is written before getResponseCode sends the request and reads the
	 * status. The input stream is closed in finally whether reading succeeds or throws.
	 */
	public static Response doRequest(URL url, String body, String method, String userAgent, Map<String, String> optionalHeaders) throws IOException
	{
		String result;
		InputStream in = null;
		try
		{
			Log.d(Constants.LOG_TAG, "URL to load " + method + ": " + url);

			HttpURLConnection httpsURLConnection = getHttpsURLConnection(method, url);

			if (userAgent != null)
			{
				httpsURLConnection.setRequestProperty("User-Agent", userAgent);
			}

			// setRequestProperty replaces earlier values, so a User-Agent entry in optionalHeaders
			// overrides the userAgent argument. Headers with a null key or value are skipped.
			if (optionalHeaders != null)
			{
				Set<String> keys = optionalHeaders.keySet();
				for (String key : keys)
				{
					if (key != null)
					{
						String value = optionalHeaders.get(key);
						if (value != null)
						{
							Log.d(Constants.LOG_TAG, "Header: " + key + ":" + value);
							httpsURLConnection.setRequestProperty(key, value);
						}
					}
				}
			}

			// Writing requires doOutput, which getHttpsURLConnection enables only for POST; doGet
			// passes a null body, so GET never enters this block.
			if (!StringUtil.isEmpty(body))
			{
				OutputStream outputStream = httpsURLConnection.getOutputStream();
				BufferedWriter osw = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
				Log.d(Constants.LOG_TAG, "POST:" + body);
				osw.write(body);
				osw.flush();
				osw.close();
				outputStream.close();
			}

			// HttpURLConnection follows same-protocol redirects itself, and setFollowRedirects
			// sets a JVM-wide default for connections created afterwards. The manual loop below
			// handles a 3xx status that remains, such as a redirect between http and https, which
			// automatic following does not cross.
			httpsURLConnection.setInstanceFollowRedirects(true);
			HttpURLConnection.setFollowRedirects(true);

			int i = 0;
			// Up to five tries while the status is not 200. Each Location header opens a new
			// connection that carries only the last Set-Cookie value. It gets the first connection's
			// timeouts, but uses the default GET method.
			while (i++ < 5 && httpsURLConnection.getResponseCode() != 200)
			{
				String location = httpsURLConnection.getHeaderField("Location");
				if (!StringUtil.isEmpty(location))
				{
					String cookies = httpsURLConnection.getHeaderField("Set-Cookie");
					httpsURLConnection = (HttpURLConnection) new URL(location).openConnection();
					httpsURLConnection.setReadTimeout(READ_TIMEOUT);
					httpsURLConnection.setConnectTimeout(CONNECT_TIMEOUT);
					httpsURLConnection.setRequestProperty("Cookie", cookies);
					httpsURLConnection.addRequestProperty("Accept-Language", "en-US,en;q=0.8");
					httpsURLConnection.addRequestProperty("User-Agent", "Mozilla");
					httpsURLConnection.addRequestProperty("Referer", "google.com");
				}
			}

			in = httpsURLConnection.getInputStream();
			result = convertStreamToString(in);

			// The status comes from the last connection opened, so after a manual redirect it
			// belongs to the redirect target.
			return new Response(result, httpsURLConnection.getResponseCode());
		}
		finally
		{
			if (in != null)
			{
				in.close();
			}
		}
	}

	public static String getHost(URL url)
	{
		return url.getProtocol() + "://" + url.getAuthority() + url.getPath();
	}

	/**
	 * Both branches yield an HttpURLConnection, and a non-HTTP URL such as file: fails the cast
	 * with ClassCastException. setRequestMethod must run before the connection opens. POST needs
	 * setDoOutput(true) so that doRequest can write the body.
	 */
	private static HttpURLConnection getHttpsURLConnection(String method, URL url) throws IOException
	{
		HttpURLConnection httpsURLConnection;

		URLConnection urlConnection = url.openConnection();

		if (urlConnection instanceof HttpsURLConnection)
		{
			httpsURLConnection = (HttpsURLConnection) urlConnection;
		}
		else
		{
			httpsURLConnection = (HttpURLConnection) urlConnection;
		}

		httpsURLConnection.setReadTimeout(READ_TIMEOUT);
		httpsURLConnection.setConnectTimeout(CONNECT_TIMEOUT);

		if ("POST".equals(method))
		{
			httpsURLConnection.setDoInput(true);
			httpsURLConnection.setDoOutput(true);
		}

		httpsURLConnection.setRequestMethod(method);

		return httpsURLConnection;
	}

	/**
	 * Returns the String param value of {@literal paramName} from {@code path}
	 * 
	 * @param path
	 *            e.g. /bol_retailer/9200000003736566/
	 * @param paramName
	 *            e.g. "bol_retailer/"
	 * @return e.g. 9200000003736566
	 */
	public static String getPathParam(String path, String paramName)
	{
		int index = path.indexOf(paramName);
		int length = paramName.length();
		int finalIndex = -1;
		if (index != -1)
		{
			// The value runs to the next "/" after the name, or to the end of the path, so
			// "/bol_retailer/92" also yields "92". Only the first occurrence of paramName counts,
			// and null is returned when it is absent.
			finalIndex = path.indexOf("/", index + length);
			if (finalIndex == -1)
			{
				finalIndex = path.length();
			}
		}

		return ((index != -1 && finalIndex != -1) ? path.substring(index + length, finalIndex) : null);
	}

	/**
	 * Splits the raw path on "/". "/a/b/" gives ["", "a", "b"], because the leading slash makes an
	 * empty first segment and split drops trailing empty strings. That result is a fixed-size
	 * Arrays.asList view, while the null cases return a modifiable empty ArrayList.
	 */
	public static List<String> getPathParams(URL url)
	{
		List<String> pathSegments = null;
		if (url == null)
		{
			pathSegments = new ArrayList<String>();
		}
		else
		{
			String path = url.getPath();
			if (path == null)
			{
				pathSegments = new ArrayList<String>();
			}
			else
			{
				pathSegments = Arrays.asList(path.split("/"));
			}
		}
		return pathSegments;
	}

	/**
	 * Emits pairs in the map's iteration order, form-encoded as UTF-8 so that a space becomes "+",
	 * and skips null or empty keys and values. The delimiter flag puts "&" before every kept pair
	 * except the first: {a="1 2", b="", c="x"} gives "a=1+2&c=x". A null map gives "".
	 */
	public static String getQuery(Map<String, String> params) throws UnsupportedEncodingException
	{
		StringBuilder result = new StringBuilder();
		String delimiter = "";

		if (params == null)
		{
			return "";
		}

		for (String key : params.keySet())
		{
			if (!StringUtil.isEmpty(key) && !StringUtil.isEmpty(params.get(key)))
			{
				String value = params.get(key);

				if (delimiter.isEmpty())
				{
					delimiter = "&";
				}
				else
				{
					result.append("&");
				}

				result.append(URLEncoder.encode(key, "UTF-8"));
				result.append("=");
				result.append(URLEncoder.encode(value, "UTF-8"));
			}
		}

		return result.toString();
	}

	/**
	 * Parses the raw query into decoded pairs in query order, splitting each at its first "=".
	 * Pairs with no "=", nothing after it, or a decode failure are skipped, and a repeated key
	 * keeps its last value. Example: "a=1&b=&c&d=x%20y&a=3" gives {a=3, d="x y"}. A URL without a
	 * query gives an empty map.
	 */
	public static Map<String, String> getQueryParams(URL url)
	{
		Map<String, String> params = new LinkedHashMap<String, String>();

		String query = url.getQuery();
		if (query != null)
		{
			String[] pairs = query.split("&");
			for (String pair : pairs)
			{
				int equalsIndex = pair.indexOf("=");
				if (equalsIndex == -1 || (equalsIndex + 1 >= pair.length()) || (equalsIndex >= pair.length()))
				{
					continue;
				}
				try
				{
					String key = URLDecoder.decode(pair.substring(0, equalsIndex), "UTF-8");
					String value = URLDecoder.decode(pair.substring(equalsIndex + 1), "UTF-8");
					params.put(key, value);
				}
				catch (Exception e)
				{
					// Nothing
				}
			}
		}

		return params;
	}

	public static String getUrlFromRelativePath(URL sourceUrl, String url)
	{
		String result = null;

		if (url == null)
		{
			return result;
		}

		if (StringUtil.isEmpty(url) || "#".equals(url))
		{
			return null;
		}

		result = url;

		if (result.startsWith("//"))
		{
			result = sourceUrl.getProtocol() + ":" + result;
		}

		if (!result.startsWith("http://") && !result.startsWith("https://"))
		{
			boolean withSlash = true;
			if (!result.startsWith("/"))
			{
				// Add slash if needed.
				result = "/" + result;
				withSlash = false;
			}
			// Absolute path
			String path = (withSlash ? "" : sourceUrl.getPath());

			int index = path.lastIndexOf("/");
			if (index != -1)
			{
				// Getting the parent path.
				path = path.substring(0, index);
			}

			result = sourceUrl.getProtocol() + "://" + sourceUrl.getAuthority() + path + result;
		}

		return result;
	}

	/**
	 * Also drops every param with an empty value or no "=", because the query is re-parsed by
	 * getQueryParams. The fragment and the port are kept.
	 */
	public static String removeParamFromUrl(URL url, String paramKey) throws UnsupportedEncodingException
	{
		String fragment = url.getRef();
		Map<String, String> queryParams = getQueryParams(url);
		queryParams.remove(paramKey);
		return getHost(url) + "?" + getQuery(queryParams) + (StringUtil.isEmpty(fragment) ? "" : ("#" + fragment));
	}

	/**
	 * Form-encodes the params exactly like a query string, and the result can be passed to doPost
	 * as body. Unlike getQuery, a null map gives null, which doRequest treats as no body.
	 */
	public static String toBody(Map<String, String> bodyParams) throws UnsupportedEncodingException
	{
		return bodyParams == null ? null : getQuery(bodyParams);
	}

	/**
	 * Mutable holder of a response body and its HTTP status; toString renders for example "(200):
	 * hello".
	 */
	public static class Response
	{

		private String	body;
		private int		httpStatusCode;

		public Response(String body, int httpStatusCode)
		{
			this.body = body;
			this.httpStatusCode = httpStatusCode;
		}

		public String getBody()
		{
			return body;
		}

		public int getHttpStatusCode()
		{
			return httpStatusCode;
		}

		public void setBody(String body)
		{
			this.body = body;
		}

		public void setHttpStatusCode(int httpStatusCode)
		{
			this.httpStatusCode = httpStatusCode;
		}

		@Override
		public String toString()
		{
			return "(" + httpStatusCode + "): " + body;
		}

	}

}
