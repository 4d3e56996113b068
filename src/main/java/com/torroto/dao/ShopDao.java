/*
 * Base class for one shop's data access, driven by a configuration object of type MTO that is
 * downloaded lazily from the server, with a default used when the download fails. Most getters
 * read the loaded MTO when one is present and the default otherwise, so their results can change
 * once loadMTO has run. parsePage and refinePage first call loadMTO, then send a GET or POST
 * request and pass the response to the subclass's create to build a PageModel. Notifications,
 * server state and log calls go to endpoints under baseUrl, and test collects inputs from the MTO,
 * notifications and shop categories for the subclass to check.
 */
package com.torroto.dao;

import com.google.gson.Gson;
import com.torroto.diagnose.TestInput;
import com.torroto.diagnose.TestResult;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.Campaign;
import com.torroto.model.Form;
import com.torroto.model.MenuItemModel;
import com.torroto.model.Notification;
import com.torroto.model.PageModel;
import com.torroto.model.PrefilledCookies;
import com.torroto.model.RefinementModel;
import com.torroto.model.ServerState;
import com.torroto.mto.Link;
import com.torroto.mto.MTO;
import com.torroto.mto.ModeCategory;
import com.torroto.mto.ShopCategory;
import com.torroto.plaza.App;
import com.torroto.plaza.R;
import com.torroto.shops.Shop;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.Log;
import com.torroto.utils.StringUtil;

import java.io.BufferedReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public abstract class ShopDao {
	protected enum RequestType {
		Get,
		Post_Form,
		Post_Json;
	}

	/**
	 * Stays null until loadMTO or setMto sets it; once it is non-null, loadMTO does not download
	 * it again.
	 */
	private MTO mto;
	private String baseUrl;
	/**
	 * Fallback configuration; its runtime class is also the type that loadMTO parses the
	 * downloaded JSON into.
	 */
	private MTO defaultMto;
	public final Shop owner;

	public ShopDao(Shop owner, String baseUrl, MTO defaultMto) {
		this.baseUrl = baseUrl;
		this.defaultMto = defaultMto;
		this.owner = owner;
	}

	/**
	 * Parses the response body into a Jsoup document and delegates to the abstract create.
	 */
	public PageModel create(final RequestType requestType, final URL url, final String html) {
		final Document doc = Jsoup.parse(html);
		return create(url, doc);
	}

	public abstract PageModel create(URL config, Document html);

	public abstract PageModel doSearch(final String queryString) throws TechnicalException;

	public String getBaseUrl() {
		return baseUrl;
	}

	/**
	 * Both branches turn a null URL into an empty string, so callers never receive null from this
	 * method.
	 */
	public final String getCheckoutConfirmUrl() {
		if (mto != null) {
			String checkoutConfirmUrl = mto.getCheckoutConfirmUrl();
			return checkoutConfirmUrl != null ? checkoutConfirmUrl : "";
		} else { // default MTO
			String checkoutConfirmUrl = defaultMto.getCheckoutConfirmUrl();
			return checkoutConfirmUrl != null ? checkoutConfirmUrl : "";
		}
	}

	public final String getClickUrl() {
		return mto != null ? mto.getClickUrl() : defaultMto.getClickUrl();
	}

	public List<String> getIDEALDomain() {
		return Collections.emptyList();
	}

	/**
	 * Returns an empty list until an MTO has been loaded; each menu entry becomes a LoadUrl item
	 * carrying its key and value, in the map's iteration order.
	 */
	public List<MenuItemModel> getMenu() {
		if (mto == null) {
			return Collections.emptyList();
		} else {
			Map<String, String> menuItems = mto.getMenuItems();
			List<MenuItemModel> result = new ArrayList<>();
			if (menuItems != null) {
				for (String key : menuItems.keySet()) {
					MenuItemModel item = new MenuItemModel(MenuItemModel.Command.LoadUrl, key, menuItems.get(key), getOwner());
					result.add(item);
				}
			}
			return result;
		}
	}

	public final List<ModeCategory> getModeCategories() {
		return mto != null ? mto.getModeCategories() : defaultMto.getModeCategories();
	}

	public MTO getMto() {
		return mto;
	}

	/**
	 * An empty response yields an empty list; any exception, including a JSON parse error, is
	 * rethrown as TechnicalException.
	 */
	public final List<Notification> getNotifications(String version) throws TechnicalException {
		String url = null;
		try {
			url = baseUrl + "campaigns.php?app=plaza&version=" + version + "&deWinkel-security=SECURITY_TOKEN";
			Gson gson = new Gson();
			String response = ConnectionUtils.doGet(new URL(url));
			if (StringUtil.isEmpty(response)) {
				return Collections.emptyList();
			}
			Campaign campaigns = gson.fromJson(response, Campaign.class);
			if (campaigns != null && campaigns.getNotifications() != null) {
				// Owner is set on each notification before a shallow copy is returned, so the copy
				// holds the same Notification objects. An empty response returns an empty list.
				ArrayList<Notification> notifications = (ArrayList<Notification>) campaigns.getNotifications();
				if (notifications != null) {
					for (Notification n : notifications) {
						if (n != null) {
							n.setOwner(owner);
						}
					}
				}
				return (List<Notification>) notifications.clone();
			} else {
				return Collections.emptyList();
			}
		} catch (Exception e) {
			throw new TechnicalException(e.getMessage());
		}
	}

	public final List<String> getOpenUrls() {
		return mto != null ? mto.getParsablePages() : defaultMto.getParsablePages();
	}

	public Shop getOwner() {
		return owner;
	}

	public final List<PrefilledCookies> getPrefilledCookies() {
		return mto != null ? mto.getPrefilledCookies() : defaultMto.getPrefilledCookies();
	}

	public final int getPrio() {
		return mto != null ? mto.getPrio() : defaultMto.getPrio();
	}

	public final String getRootUrl() {
		return mto != null ? mto.getRootUrl() : defaultMto.getRootUrl();
	}

	public final String getSearchUrl() {
		return mto != null ? mto.getSearchUrl() : defaultMto.getSearchUrl();
	}


	public abstract String getSearchUrl(String searchString) throws UnsupportedEncodingException;

	public final List<ShopCategory> getShopCategories() {
		return mto != null ? mto.getShopCategories() : defaultMto.getShopCategories();
	}

	public List<RefinementModel> getShopLinks() {
		// Reads getMto() directly with no fallback to the default, so loadMTO or setMto must have
		// run before this is called.
		List<Link> shopLinks = getMto().getPage().getShopLinks();
		List<RefinementModel> refinementModels = new ArrayList<RefinementModel>();
		for (Link link : shopLinks) {
			RefinementModel refinementModel = new RefinementModel();
			refinementModel.setName(link.getLabel());
			refinementModel.setImageUrl(link.getImageUrl());
			refinementModel.setId(link.getUrl());
			refinementModels.add(refinementModel);
		}
		return refinementModels;

	}

	/**
	 * Parses the response stream straight into a ServerState; the reader is closed in the finally
	 * block even when parsing fails, and the cause is kept in the wrapping exception.
	 */
	public final ServerState getState() throws TechnicalException {
		try {
			final String theUrl = baseUrl + "serverState.php?app=plaza&version=187&debug=false&deWinkel-security=SECURITY_TOKEN";

			BufferedReader response = ConnectionUtils.doGetBufferedReader(new URL(theUrl));
			Gson gson = new Gson();
			try {
				return gson.fromJson(response, ServerState.class);
			} finally {
				response.close();
			}
		} catch (Exception e) {
			throw new TechnicalException(e);
		}
	}

	protected abstract List<TestResult> getTestResults(final List<TestInput> testInput);

	public abstract boolean isControlUrl(String url);

	/**
	 * Never throws: a failed download or parse is logged and the default MTO is used instead.
	 */
	public void loadMTO() {
		// load only once
		try {
			if (mto == null) {
				Log.i("BOL_COM", "Loading MTO...");
				Gson gson = new Gson();
				String url = baseUrl + "mto.php?deWinkel-security=SECURITY_TOKEN";
				String mtoJSONString = ConnectionUtils.doGet(new URL(url));
				// A reply wrapped in quotes is unquoted and then Java-unescaped, so a quoted body
				// such as "{\"a\":1}" becomes {"a":1} before parsing.
				mtoJSONString = StringEscapeUtils.unescapeJava(mtoJSONString != null && mtoJSONString.startsWith("\"") && mtoJSONString.endsWith("\"") ? mtoJSONString.substring(1, mtoJSONString.length() - 1) : mtoJSONString);
				mto = gson.fromJson(mtoJSONString, defaultMto.getClass());
			}
			// Gson gives null for empty input, which also leads to the default.
			if (mto == null) { // fall back to the default MTO
				mto = defaultMto;
			}
		} catch (Exception e) {
			Log.e("BOL_COM", e.getMessage(), e);
			mto = defaultMto;
		}
	}

	/**
	 * Returns null when theUrl is null; otherwise either returns a PageModel or throws
	 * TechnicalException with a generic localized message.
	 */
	public final PageModel parsePage(final String theUrl, final PageModel model) throws TechnicalException {
		loadMTO();

		Log.d("BOL_COM", "url: " + theUrl);

		PageModel r = null;
		if (theUrl != null) {
			Log.i("BOL_COM", theUrl);

			RequestType requestType = RequestType.Get;
			String url = theUrl;

			// A "POST:" prefix selects a form post; replace removes every occurrence of the
			// marker, not only the leading one.
			if (url.startsWith("POST:")) {
				requestType = RequestType.Post_Form;
				url = url.replace("POST:", "");
			}

			// Checked after "POST:", so "JPOST:" selects a JSON post whose body comes from the URL
			// itself.
			if (url.startsWith("JPOST:")) {
				requestType = RequestType.Post_Json;
				url = url.replace("JPOST:", "");
			}

			try {
				URL checkedUrl = new URL(url);
				Map<String, String> requestHeaders = null;

				// The model's own header map is used as is, so the Content-Type put below is
				// written into that map.
				if ((model != null) && (model.getHeaders() != null)) {
					requestHeaders = model.getHeaders();
				}

				String response = null;

				if (requestType == RequestType.Post_Form) {
					if (requestHeaders == null) {
						requestHeaders = new HashMap<String, String>();
					}

					requestHeaders.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					// The body is built from the URL's query parameters, while the URL passed to
					// doPost still carries its query string.
					response = ConnectionUtils.doPost(checkedUrl, ConnectionUtils.toBody(ConnectionUtils.getQueryParams(checkedUrl)), getMto().getUserAgent(), requestHeaders);

				} else if (requestType == RequestType.Post_Json) {
					if (requestHeaders == null) {
						requestHeaders = new HashMap<String, String>();
					}

					requestHeaders.put("Content-Type", "application/json; charset=UTF-8");
					// the JSON body travels in the "_JSON" query parameter
					Map<?, ?> queryParams = ConnectionUtils.getQueryParams(checkedUrl);
					// The value of the _JSON parameter becomes the request body and is stripped
					// from the URL before posting.
					String postData = (String) queryParams.get("_JSON");
					url = ConnectionUtils.removeParamFromUrl(checkedUrl, "_JSON");
					response = ConnectionUtils.doPost(new URL(url), postData, getMto().getUserAgent(), requestHeaders);

				} else {
					response = ConnectionUtils.doGet(checkedUrl, getMto().getUserAgent());
				}
				return create(requestType, checkedUrl, response);

			} catch (Exception e) {
				Log.e("BOL_COM", e.getMessage(), e);
				throw new TechnicalException(App.getContext().getString(R.string.error));
			}
		}
		return r;
	}

	/**
	 * Only POST forms are submitted here, and any other form method returns null; without a form,
	 * the refinement id is treated as a URL and loaded through parsePage.
	 */
	public final PageModel refinePage(RefinementModel rm, PageModel model) throws TechnicalException {
		if (rm == null) {
			throw new TechnicalException("Refinements may not be null");
		}

		PageModel pageModel = null;
		Form form = rm.getForm();

		if (form != null) {
			if (form.getMethod() == Form.Method.POST) {
				loadMTO();
				String formUrl = form.getUrl();
				Map<String, String> data = new HashMap<String, String>();
				String name = rm.getName();
				String id = rm.getId();
				// A refinement counts as selected when getSelected is not empty.
				boolean isSelected = !StringUtil.isEmpty(rm.getSelected());
				name = (name == null) ? "" : name;
				id = (id == null) ? "" : id;
				List<Form.Data> dataList = form.getData();
				// Example: form fields color=red and size=M with refinement name "size" and id "L"
				// send color=red and size=L; if the refinement is selected, they send only
				// color=red.
				for (Form.Data d : dataList) {
					if (d != null) {
						if (name.equalsIgnoreCase(d.getName())) {
							// a selected refinement is removed from the form
							if (isSelected) {
								continue;
							}

							data.put(d.getName(), id);
						} else {
							data.put(d.getName(), d.getValue());
						}
					}
				}

				try {
					// Network and parse failures are logged and replaced with the generic
					// localized error message.
					String responseBody = ConnectionUtils.doPost(formUrl, ConnectionUtils.toBody(data), getMto().getUserAgent());
					Document html = Jsoup.parse(responseBody);
					pageModel = create(new URL(formUrl), html);
				} catch (Exception e) {
					Log.e("BOL_COM", e.getMessage(), e);
					throw new TechnicalException(App.getContext().getString(R.string.error));
				}
			}
		} else {
			pageModel = parsePage(rm.getId(), model);
		}
		return pageModel;
	}

	public final void sendError(String msg) {
		sendLog("ERROR", msg, false);
	}

	/**
	 * Sends the log call on a new thread and returns at once; param is URL-encoded but operation
	 * is inserted as given.
	 */
	public final void sendLog(final String operation, final String param, final boolean ok) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String paramenc = URLEncoder.encode(param, "UTF-8");
					String logUrl = baseUrl + "log.php?operation=" + operation + "&param=" + paramenc + "&ok=" + ok + "&deWinkel-security=SECURITY_TOKEN";
					ConnectionUtils.doGet(new URL(logUrl));
				} catch (Exception e) {
					// logging is best effort
				}
			}
		}).start();
	}

	public void setBaseUrl(String newBaseUrl) {
		baseUrl = newBaseUrl;
	}

	public void setMto(MTO mto) {
		this.mto = mto;
	}

	/**
	 * Runs loadMTO first, so getMto() below falls back to the default when the download fails.
	 */
	public List<TestResult> test() {
		loadMTO();

		// TEST INPUT
		List<TestInput> testInput = new ArrayList<>(getMto().getTestInput());

		//add notifications
		try {
			// A failed notification fetch is printed and skipped, so the test still runs with the
			// remaining inputs.
			for (Notification n : getNotifications("187")) {
				testInput.add(new TestInput(TestInput.TestType.Notification, n.getItemId()));
			}
		} catch (TechnicalException e) {
			e.printStackTrace();
		}

		// add shopcategories
		try {
			for (ShopCategory sc : getShopCategories()) {
				// Each category's map values (the names, not the ids) become ShopCategory test
				// inputs; a failure here is printed and skipped.
				for (String id : sc.getIdNameMap().keySet()) {
					String name = sc.getIdNameMap().get(id);
					testInput.add(new TestInput(TestInput.TestType.ShopCategory, name));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return getTestResults(testInput);
	}
}
