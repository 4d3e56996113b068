/*
 * Data access object for one shop that converts that shop's own MTO classes into the generic
 * PageMTO, ProductDetailMTO and ProductListMTO shapes used by ShopDao. A single instance is built
 * in the static initializer from the bundled MTOGenerator configuration. loadMTO can later fetch a
 * JSON configuration from the backend, strip its quoting, unescape and map it, and falls back to
 * the bundled configuration when that fails. The map methods build new generic objects and copy
 * the shop-specific lists into them. Search builds a URL from a format template and the encoded
 * keyword.
 */
package com.torroto.shops.conrad.dao;

import com.google.gson.Gson;
import com.torroto.dao.ShopDao;
import com.torroto.diagnose.TestInput;
import com.torroto.diagnose.TestResult;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.PageModel;
import com.torroto.mto.PageMTO;
import com.torroto.mto.ProductDetailMTO;
import com.torroto.shops.Shop;
import com.torroto.shops.conrad.factory.ConradDTOFactory;
import com.torroto.shops.conrad.mto.ConradMTO;
import com.torroto.shops.conrad.mto.MTO;
import com.torroto.shops.conrad.mto.MTOGenerator;
import com.torroto.shops.conrad.mto.ProductListMTO;
import com.torroto.shops.conrad.test.Test;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.nodes.Document;

public class ConradDao extends ShopDao {
	
	private static boolean IS_PRO = true;
	
	 private static String BASE_URL_PRO = "http://www.shop-backend.example/conrad/";
	 private static String BASE_URL_LOCAL = "http://localhost:8082";
	 
	 
	/**
	 * Chosen once at class initialization; changing IS_PRO later does not change BASE_URL.
	 */
	public static String BASE_URL = IS_PRO ? BASE_URL_PRO : BASE_URL_LOCAL;
	 
	private static final ConradDao instance;
	
	static {
		// Runs after the static fields declared above it, so the constructor already sees BASE_URL
		// set.
		instance = new ConradDao();
	}
	
	public static String cookie = null;
	
	public ConradDao() {
		super(Shop.CONRAD, BASE_URL, map(MTOGenerator.mto));
	}

	/**
	 * Categories, refinements and sorting are handed to the setters as they are; the product
	 * sections go through the mappers, and next-page entries are appended to the new object's
	 * list.
	 */
	private static PageMTO map(com.torroto.shops.conrad.mto.PageMTO site) {
		PageMTO mto = new PageMTO();
		mto.setCategories(site.getCategories());
		mto.setProductDetail(map(site.getProductDetail()));
		mto.setProductList(mapList(site.getProducts()));
		mto.setRefinements(site.getRefinements());
		mto.setSorting(site.getSorting());
		mto.getNextPage().addAll(site.getNextPage());
		return mto;
	}

	/**
	 * Returns null for null input; otherwise copies the specs and every field list into a new
	 * detail MTO built with the same CSS query.
	 */
	public static ProductDetailMTO map(ProductListMTO site) {
		ProductDetailMTO mto;
		if(site == null) {
			mto = null;
		} else {
			mto = new ProductDetailMTO(site.getCssQuery());
			mto.setSpecs(site.getSpecs());
			mto.getDescription().addAll(site.getDescription());
			mto.getId().addAll(site.getId());
			mto.getImageUrl().addAll(site.getImageUrl());
			mto.getListPrice().addAll(site.getListPrice());
			mto.getPrice().addAll(site.getPrice());
			mto.getRating().addAll(site.getRating());
			mto.getSubTitle().addAll(site.getSubTitle());
			mto.getTitle().addAll(site.getTitle());
			mto.getAvailability().addAll(site.getAvailability());
		}
		return mto;
	}

	/**
	 * The click URL is read from the page, so site.getPage() must be non-null.
	 */
	public static ConradMTO map(MTO site) {
		ConradMTO mto = new ConradMTO();
		mto.setCheckoutConfirmUrl(site.getCheckoutConfirmUrl());
		mto.setClickUrl(site.getPage().getClickUrl());
		mto.getShopCategories().addAll(site.getShopCategories());
		mto.getMenuItems().putAll(site.getMenuItems());
		mto.setPage(map(site.getPage()));
		mto.setPrio(site.getPrio());
		mto.setRootUrl(site.getRootUrl());
		mto.setSearchUrl(site.getSearchUrl());
		mto.setUserAgent(site.getUserAgent());
		mto.getParsablePages().addAll(site.getParsablePages());
		mto.getPrefilledCookies().addAll(site.getPrefilledCookies());		
		return mto;
	}

	/**
	 * Like the detail mapper, but without specs and description.
	 */
	public static com.torroto.mto.ProductListMTO mapList(ProductListMTO site) {
		com.torroto.mto.ProductListMTO mto;
		if(site == null) {
			mto = null;
		} else {
			mto = new com.torroto.mto.ProductListMTO(site.getCssQuery());
			mto.getId().addAll(site.getId());
			mto.getListPrice().addAll(site.getListPrice());
			mto.getPrice().addAll(site.getPrice());
			mto.getRating().addAll(site.getRating());
			mto.getSubTitle().addAll(site.getSubTitle());
			mto.getTitle().addAll(site.getTitle());
			mto.getImageUrl().addAll(site.getImageUrl());
			mto.getAvailability().addAll(site.getAvailability());
		}
		return mto;
	}

	
	public static ConradDao getInstance() {
		return instance;
	}

	@Override
	public PageModel create(URL url, Document doc) {
		return ConradDTOFactory.getInstance().create(url, doc, getMTO());
	}

	@Override
	public PageModel doSearch(String keyword) throws TechnicalException {
		try {
			// Any failure, including encoding or fetch errors, surfaces as a TechnicalException
			// whose message contains the keyword.
			return parsePage(getSearchUrl(keyword), null);
		} catch (Exception e1) {
			throw new TechnicalException("Er is iets misgegaan bij het zoeken van " + keyword);
		}
	}
	
	public ConradMTO getMTO() {
		return (ConradMTO) super.getMto();
	}

	@Override
	public ConradMTO getMto() {
		return (ConradMTO) super.getMto();
	}

	@Override
	public String getSearchUrl(String keyword) throws UnsupportedEncodingException {
		// The keyword is URL-encoded as UTF-8 before it fills the template's format specifier; for
		// example, "red shoes" becomes "red+shoes".
		return String.format(getSearchUrl(), URLEncoder.encode(keyword, "UTF-8"));
	}

	@Override
	protected List<TestResult> getTestResults(List<TestInput> testInputs) {
		return Test.test(testInputs);
	}

	@Override
	public boolean isControlUrl(String eventURL) {
		try {
			// The root URL is compared before any parsing, so an exact match returns true even
			// when the string is not a valid URL.
			if(getRootUrl().equalsIgnoreCase(eventURL))
				return true;
			else {
				// Anything else counts only if its path is /nl/search.html, compared ignoring
				// case.
				return "/nl/search.html".equalsIgnoreCase((new URL(eventURL)).getPath());
			}
		} catch (MalformedURLException e) {
			return false;
		}
	}

	@Override
	public void loadMTO() {
		try {
			// The backend is contacted only when no configuration is set yet.
			if(getMto() == null) {
		  		Log.i("BOL_COM", "Loading MTO...");
		  		Gson gson = new Gson();
		  		String s = ConnectionUtils.doGet(new URL(getBaseUrl() + "mto.php?deWinkel-security=YOUR_SECURITY_TOKEN"));
		  		// the response may be a quoted, escaped JSON string
		  		if(s != null && s.startsWith("\"") && s.endsWith("\"")) {
		  			// The payload may be a JSON string literal; stripping the outer quotes and
		  			// then unescapeJava turns "{\"a\":1}" into {"a":1}.
		  			s = s.substring(1, s.length() - 1);
		  		}
		  		MTO mto = gson.fromJson(StringEscapeUtils.unescapeJava(s), MTO.class);
			    setMto(map(mto));
			}
			// If the fetch still left no configuration, the bundled one is used.
			if(getMto() == null) {
		  		setMto(map(MTOGenerator.mto));
			}
		} catch (Exception e) {
	  		Log.e("BOL_COM", e.getMessage(), e);
	  		// Any exception while fetching, parsing or mapping is logged, then the bundled
	  		// configuration is used instead.
	  		setMto(map(MTOGenerator.mto));
		}
	}	
}
