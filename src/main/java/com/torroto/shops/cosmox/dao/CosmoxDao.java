/*
 * Singleton data-access object for the Cosmox shop. It hands ShopDao the shop constant, the base
 * URL and the shared MTO that CosmoxMTOGenerator fills in its static initializer, then passes
 * parsed documents to CosmoxDTOFactory along with that MTO. Searches fill the MTO's search
 * template with the URL-encoded text and parse the result through parsePage. getShops turns the
 * MTO's shop name-to-URL map into refinement models.
 */
package com.torroto.shops.cosmox.dao;

import com.torroto.dao.ShopDao;
import com.torroto.diagnose.TestInput;
import com.torroto.diagnose.TestResult;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.PageModel;
import com.torroto.model.RefinementModel;
import com.torroto.shops.Shop;
import com.torroto.shops.cosmox.factory.CosmoxDTOFactory;
import com.torroto.shops.cosmox.mto.CosmoxMTO;
import com.torroto.shops.cosmox.mto.CosmoxMTOGenerator;
import com.torroto.shops.cosmox.test.CosmoxFactoryTest;
import com.torroto.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.nodes.Document;

public class CosmoxDao extends ShopDao {

	public static final Shop SHOP = Shop.COSMOX;

	private static String BASE_URL = "http://www.appmaker.example/cosmox/";

	/**
	 * This must stay below SHOP and BASE_URL. Static fields initialize in textual order, and
	 * neither is a compile-time constant, so moving this line up would pass null to super. Reading
	 * CosmoxMTOGenerator.mto runs that class's static block first, so the MTO is fully built
	 * before the superclass receives it.
	 */
	private static final CosmoxDao instance = new CosmoxDao();

	private CosmoxDao() {
		super(SHOP, BASE_URL, CosmoxMTOGenerator.mto);
	}

	public static CosmoxDao getInstance() {
		return instance;
	}

	@Override
	public boolean isControlUrl(String url) {
		// Returns false for every URL, whatever its contents.
		return false;
	}

	@Override
	public PageModel create(URL url, Document document) {
		return CosmoxDTOFactory.getInstance().create(url, document, getMto());
	}

	@Override
	public PageModel doSearch(String searchText) throws TechnicalException {
		// Every exception is caught, whether from URL encoding or from fetching and parsing. The
		// original is logged with its stack trace, and the caller gets a TechnicalException whose
		// message names only the search text.
		try {
			return parsePage(getSearchUrl(searchText), null);
		} catch (Exception e) {
			Log.e("BOL_COM", e.getMessage(), e);
			throw new TechnicalException("Er is iets misgegaan bij het zoeken van " + searchText);
		}
	}

	@Override
	public CosmoxMTO getMto() {
		// The cast relies on the constructor having supplied a CosmoxMTO to the superclass.
		return (CosmoxMTO) super.getMto();
	}

	@Override
	protected List<TestResult> getTestResults(List<TestInput> testURLs) {
		return CosmoxFactoryTest.test(testURLs);
	}

	@Override
	public String getSearchUrl(String searchText) throws UnsupportedEncodingException {
		// The text is encoded as UTF-8 and placed into the single %s of the template, so "harry
		// potter" becomes "harry+potter".
		return String.format(getSearchUrl(), URLEncoder.encode(searchText, "UTF-8"));
	}

	/**
	 * Each map key becomes a refinement's name and its value, a listing URL, becomes the id. An
	 * empty map yields an empty list.
	 */
	public List<RefinementModel> getShops() {
		Map<String, String> shopsMTO = getMto().getPage().getShops();
		Set<String> shopNames = shopsMTO.keySet();
		List<RefinementModel> shopRefs = new ArrayList<>();
		for (String name : shopNames) {
			RefinementModel shop = new RefinementModel();
			shop.setName(name);
			shop.setId(shopsMTO.get(name));
			shopRefs.add(shop);
		}
		return shopRefs;
	}

}
