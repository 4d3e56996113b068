/*
 * Singleton data-access object that plugs one shop's page parsing, search URL building, menu
 * handling and diagnostics into the ShopDao base class. The constructor passes the shop, base URL
 * and mapping object to the base class. Parsing goes to the shop's DTO factory with that mapping,
 * and test inputs go to the shop's factory test class.
 */
package com.torroto.shops.coolblue.dao;

import com.torroto.dao.ShopDao;
import com.torroto.diagnose.TestInput;
import com.torroto.diagnose.TestResult;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.MenuItemModel;
import com.torroto.model.PageModel;
import com.torroto.shops.Shop;
import com.torroto.shops.coolblue.factory.CoolblueDTOFactory;
import com.torroto.shops.coolblue.mto.CoolblueMTO;
import com.torroto.shops.coolblue.mto.CoolblueMTOGenerator;
import com.torroto.shops.coolblue.test.CoolblueFactoryTest;
import com.torroto.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.jsoup.nodes.Document;

public class CoolblueDao extends ShopDao {
	private static String BASE_URL = "http://www.shop-apps.example/coolblue/";
	
	public static String cookie=null;
	
	/**
	 * The instance must stay declared below BASE_URL: static fields initialise in order, and the
	 * constructor reads BASE_URL.
	 */
	private static final CoolblueDao instance=new CoolblueDao();
	
	
	private boolean standAlone;
	
	
	private CoolblueDao() {
		super(Shop.COOLBLUE,BASE_URL,CoolblueMTOGenerator.mto);
	}

	public static CoolblueDao getInstance() {
		return instance;
	}

	@Override
	public PageModel create(URL url, Document document) {
		return CoolblueDTOFactory.getInstance().create(url, document,getMto());
	}

	@Override
	public PageModel doSearch(String keyword) throws TechnicalException {
		try {
			return parsePage(getSearchUrl(keyword), null);

		} catch (Exception e) {
			Log.e("DE_PLAZA_COM", e.getMessage(), e);
		}  
		throw new TechnicalException("Er is iets misgegaan bij het zoeken van " + keyword);
	}

	@Override
	public List<MenuItemModel> getMenu() {
		// Every non-null menu item from the base class is switched to open externally; null
		// entries stay in the list unchanged.
		List<MenuItemModel> menu = super.getMenu();
		for (MenuItemModel mni : menu) {
			if(mni!=null){
				mni.setCommand(MenuItemModel.Command.OpenExternal);
			}

		}
		return menu;

	}
	
	@Override
	public CoolblueMTO getMto() {
		// The cast holds only while the mapping given to the base constructor is a CoolblueMTO.
		return (CoolblueMTO) super.getMto();
	}

	@Override
	public String getSearchUrl(String keyword) throws UnsupportedEncodingException {
		// The configured search URL is used as a String.format pattern with the UTF-8 URL-encoded
		// keyword as its only argument; for example, "usb kabel" is inserted as "usb+kabel".
		return String.format(getSearchUrl(), URLEncoder.encode(keyword, "UTF-8"));
	}

	public String getShopsUrl() {
		return getMto().getShops();
	}

	@Override
	protected List<TestResult> getTestResults(List<TestInput> testInputs) {
		return CoolblueFactoryTest.test(testInputs);
	}

	@Override
	public boolean isControlUrl(String url) {
		return false;
	}

}
