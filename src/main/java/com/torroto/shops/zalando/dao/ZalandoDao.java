/*
 * Gives the single Zalando data-access object on top of ShopDao. Search URLs come from the MTO's
 * per-audience templates, chosen by SearchType and filled with the URL-encoded search term. The
 * resulting page is fetched through the inherited parsePage and turned into a PageModel by
 * ZalandoDTOFactory. Search calls without an explicit type default to WOMEN. Diagnostics are
 * delegated to ZalandoTest.
 */
package com.torroto.shops.zalando.dao;

import com.torroto.dao.ShopDao;
import com.torroto.diagnose.TestInput;
import com.torroto.diagnose.TestResult;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.PageModel;
import com.torroto.model.RefinementModel;
import com.torroto.shops.Shop;
import com.torroto.shops.zalando.factory.ZalandoDTOFactory;
import com.torroto.shops.zalando.mto.MTOGenerator;
import com.torroto.shops.zalando.mto.ZalandoMTO;
import com.torroto.shops.zalando.test.ZalandoTest;
import com.torroto.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jsoup.nodes.Document;

/**
 * ZalandoDao - gebruikt om fysiek met de Zalando server te communiceren.<br>
 * Gebruikt de {@link ZalandoDTOFactory ZalandoDTOFactory} om van een
 * {@linkplain Document JSoup Document} een {@link PageModel PageModel}
 * te maken.<br>
 *
 */
public class ZalandoDao extends ShopDao {

	public enum SearchType {
		WOMEN, MEN, KIDS;
	}

	public static final Shop OWNER = Shop.ZALANDO;

	/**
	 * Base URL passed to the ShopDao constructor together with the owner and the MTO.
	 */
	private static String BASE_URL = "http://www.shop-data.example/zalando/";

	/**
	 * Created eagerly when the class loads. With the private constructor, this is the only
	 * instance.
	 */
	private static final ZalandoDao instance = new ZalandoDao();

	private ZalandoDao() {
		super(OWNER, BASE_URL, MTOGenerator.mto);
	}

	/**
	 * Retourneert de singleton instantie van deze klasse.<br>
	 * @return de singleton instantie van deze klasse
	 */
	public static ZalandoDao getInstance() {
		return instance;
	}

	@Override
	public PageModel create(URL url, Document document) {
		return ZalandoDTOFactory.getInstance().create(url, document, getMto());
	}

	@Override
	public PageModel doSearch(String search) throws TechnicalException {
		return doSearch(search, SearchType.WOMEN);
	}

	public PageModel doSearch(String search, SearchType type) throws TechnicalException {
		try {
			// Any failure while building the URL or parsing is logged, then replaced by a
			// TechnicalException whose message names the search term. The original exception is
			// not attached to it.
			return parsePage(getSearchUrl(search, type), null);
		} catch (Exception e) {
			Log.e("BOL_COM", e.getMessage(), e);
			throw new TechnicalException("Er is iets misgegaan bij het zoeken van " + search);
		}
	}

	@Override
	public ZalandoMTO getMto() {
		return (ZalandoMTO) super.getMto();
	}

	/**
	 * Adds the audience label to the key. For example, ("Jurk", MEN) gives "Jurk: HEREN".
	 */
	public String getSearchTitle(String transKey, SearchType type) {
		String searchTitle = transKey;
		switch (type) {
		case WOMEN:
			searchTitle = searchTitle + ": DAMES";
			break;
		case MEN:
			searchTitle = searchTitle + ": HEREN";
			break;
		case KIDS:
			searchTitle = searchTitle + ": KINDEREN";
			break;
		default:
			break;
		}
		return searchTitle;
	}

	public String getSearchUrl(SearchType type) {
		// loadMTO is called before the MTO's URL templates are read.
		loadMTO();
		String url = null;
		switch (type) {
		case WOMEN:
			url = getMto().getSearchUrl();
			break;
		case MEN:
			url = getMto().getMenSearchUrl();
			break;
		case KIDS:
			url = getMto().getKidsSearchUrl();
			break;
		default:
			url = getMto().getSearchUrl();
			break;
		}
		return url;
	}

	@Override
	public String getSearchUrl(String search) throws UnsupportedEncodingException {
		return getSearchUrl(search, SearchType.WOMEN);
	}

	public String getSearchUrl(String search, SearchType type) throws UnsupportedEncodingException {
		// The chosen template is used as a format string for the encoded term. For example, "rode
		// jas" is encoded as "rode+jas" and put into the template's placeholder.
		return String.format(getSearchUrl(type), URLEncoder.encode(search, "UTF-8"));
	}

	/**
	 * Turns each entry of the MTO page's shop map into a RefinementModel, with the key as its name
	 * and the value as its id. The order follows the map's key iteration.
	 */
	public List<RefinementModel> getShops() {
		Map<String, String> map = getMto().getPage().getShops();
		Set<String> keys = map.keySet();
		List<RefinementModel> shops = new ArrayList<RefinementModel>();
		for (String key : keys) {
			RefinementModel refinement = new RefinementModel();
			refinement.setName(key);
			refinement.setId(map.get(key));
			shops.add(refinement);
		}
		return shops;
	}

    @Override
    protected List<TestResult> getTestResults(List<TestInput> inputs) {
        return ZalandoTest.test(inputs);
    }

    @Override
	public boolean isControlUrl(String url) {
		return false;
	}
}
