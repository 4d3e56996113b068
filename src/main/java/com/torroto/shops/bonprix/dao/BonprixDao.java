/*
 * Serves as the single data-access object for one shop. It hands its base URL and the statically
 * built scraping configuration to the ShopDao superclass, builds search URLs and turns fetched
 * documents into page models through the shop's factory. It also exposes the configured top-level
 * shop sections as refinements.
 */
package com.torroto.shops.bonprix.dao;

import com.torroto.dao.ShopDao;
import com.torroto.diagnose.TestInput;
import com.torroto.diagnose.TestResult;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.PageModel;
import com.torroto.model.RefinementModel;
import com.torroto.shops.Shop;
import com.torroto.shops.bonprix.factory.BonprixDTOFactory;
import com.torroto.shops.bonprix.mto.BonprixMTO;
import com.torroto.shops.bonprix.mto.BonprixMTOGenerator;
import com.torroto.shops.bonprix.test.BonprixTester;
import com.torroto.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.nodes.Document;

public class BonprixDao extends ShopDao {

	public static final Shop SHOP = Shop.BONPRIX;

	private static String BASE_URL = "http://www.shopapp.example/bonprix/";

	/**
	 * Declared after SHOP and BASE_URL because static fields initialise in source order; placed
	 * above them, the constructor would receive null for both.
	 */
	private static final BonprixDao instance = new BonprixDao();

	private BonprixDao() {
		// Reading BonprixMTOGenerator.mto triggers that class's static block, so the configuration
		// is fully filled before it reaches the superclass.
		super(SHOP, BASE_URL, BonprixMTOGenerator.mto);
	}

	public static BonprixDao getInstance() {
		return instance;
	}

	@Override
	public PageModel create(URL url, Document doc) {
		return BonprixDTOFactory.getInstance().create(url, doc, getMto());
	}

	@Override
	public boolean isControlUrl(String url) {

		return false;
	}

	@Override
	public PageModel doSearch(String searchText) throws TechnicalException {
		try {
			String url = getSearchUrl(searchText);
			return parsePage(url, null);
		} catch (Exception e) {
			Log.e("BOL_COM", e.getMessage(), e);
			throw new TechnicalException("Er is iets misgegaan bij het zoeken van " + searchText);
		}
	}

	@Override
	public BonprixMTO getMto() {
		// Relies on the constructor having passed a BonprixMTO to the superclass.
		return (BonprixMTO) super.getMto();
	}

	@Override
	public String getSearchUrl(String text) throws UnsupportedEncodingException {
		// Encodes the query as UTF-8 form data before it fills the template's %s, so "rode jurk"
		// becomes "rode+jurk"; a second %s in the template would make String.format throw.
		return String.format(getSearchUrl(), URLEncoder.encode(text, "UTF-8"));
	}

	public List<RefinementModel> getShops() {
		Map<String, String> shops = getMto().getPage().getShops();

		Set<String> keySet = shops.keySet();

		List<RefinementModel> list = new ArrayList<RefinementModel>();

		// Each entry becomes one refinement whose name is the section label and whose id is its
		// category URL; the order follows the map's own iteration order.
		for (String key : keySet) {
			RefinementModel refinement = new RefinementModel();
			refinement.setName(key);
			refinement.setId(shops.get(key));

			list.add(refinement);
		}

		return list;
	}

	@Override
	protected List<TestResult> getTestResults(List<TestInput> list) {		
		return BonprixTester.test(list);
	}

}
