package com.torroto.shops.bonprix.test;

import com.google.gson.GsonBuilder;
import com.torroto.diagnose.TestInput;
import com.torroto.diagnose.TestResult;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.CategoryModel;
import com.torroto.model.PageModel;
import com.torroto.model.ProductModel;
import com.torroto.model.RefinementModel;
import com.torroto.shops.Shop;
import com.torroto.shops.bonprix.factory.BonprixDTOFactory;
import com.torroto.shops.bonprix.mto.BonprixMTO;
import com.torroto.shops.bonprix.mto.BonprixMTOGenerator;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.IOUtil;
import com.torroto.utils.StringUtil;

import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class BonprixTester {

	private static final String HOST = "https://bonprix.nl";
	private static final Shop SHOP = Shop.BONPRIX;
	/**
	 * Local snapshot name: the string form of SHOP followed by ".html".
	 */
	private static final String FILE = SHOP + ".html";

	public static void main(String args[]) {
		Scanner s = new Scanner(new InputStreamReader(System.in));
		while(true) {
			try {
		    	System.out.print("Enter command/URL>: ");       
		    	// The end of input is treated as "exit", so the loop stops instead of nextLine
		    	// throwing NoSuchElementException.
		    	String next = s.hasNextLine() ? s.nextLine() : "exit";
		    	if("exit".equals(next)) {
		    		System.out.println("bye");
		    	    break;
		    	}
		    	
				// Exceptions are caught per line, so a bad URL only prints a stack trace and the
				// prompt returns.
				printJSON("", next, parsePage(next));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private static PageModel parsePage(String urlString) throws TechnicalException, FileNotFoundException, MalformedURLException {
		BonprixMTO mto = BonprixMTOGenerator.mto;
		URL url;
		String html;
		if(urlString.startsWith("file://")) {
			html = IOUtil.readFromFile(FILE);
			url = new URL(HOST);
		} else {
			url = new URL(urlString);
			html = ConnectionUtils.doGet(url, mto.getUserAgent());
		}
		
		Document doc = Jsoup.parse(html);
		
		return BonprixDTOFactory.getInstance().create(url, doc, mto);
	}
	
	private static void printJSON(String pre, String url, Object object) {
		String header = "============" + pre + "=================";
		System.out.println(header);
		System.out.println(url);
		String json = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(object);
		System.out.println(json);
		System.out.println();
		// The closing rule matches the header length; with an empty prefix the header is 12 + 17 =
		// 29 characters, so 29 '=' are printed.
		for(int i = 0; i < header.length(); i++) {
			System.out.print("=");
		}
		System.out.println();
	}

	public static List<TestResult> test() {
		// Clears the JVM-wide http.agent property before the checks run, and it stays cleared
		// after they return.
		System.setProperty("http.agent", "");
		return test(BonprixMTOGenerator.mto.getTestInput());
	}

	public static List<TestResult> test(List<TestInput> inputs) {
		List<TestResult> results = new ArrayList<TestResult>();
		for(TestInput input : inputs) {
			// The result is added before its check runs, so inputs whose check throws still
			// appear, failed, with the exception message as reason.
			TestResult result = new TestResult(input.getType(), input.getInputUrl());
			results.add(result);
			switch(input.getType()) {
				// List and search pages share one check; ShopCategory and Notification share the
				// lighter check below.
				case ListResult:
				case SearchResult:
					try {
						testListResult(input.getInputUrl(), result);
					} catch (Exception e) {
						result.setResult(false);
						result.setReason(e.getMessage());
					}
					break;
				case ShopCategory:
				case Notification:
					try {
						testNotification(input.getInputUrl(), result);
					} catch (Exception e) {
						result.setResult(false);
						result.setReason(e.getMessage());
					}
					break;
				case ProductDetail:
					try {
						testProductDetail(input.getInputUrl(), result);
					} catch (Exception e) {
						result.setResult(false);
						result.setReason(e.getMessage());
					}
					break;
				default:
					break;
			}
		}
		return results;
	}
	
	/**
	 * Checks products before refinements; the first offending product or refinement returns at
	 * once, leaving only that reason.
	 */
	private static void testListResult(String url, TestResult result) throws TechnicalException, FileNotFoundException, MalformedURLException {
		PageModel page = parsePage(url);
		result.setResult(true);
		if(page == null) {
			result.setReason("parsePage was null");
			result.setResult(false);
		} else {
			List<ProductModel> products = page.getProducts();
			// A page that parses but has no products fails here, and refinements are then not
			// checked.
			if(products == null || products.isEmpty()) {
				result.setReason("products was null or empty");
				result.setResult(false);
			} else {
				for(ProductModel product : products) {
					if(product == null) {
						result.setReason("listitem was null ");
						result.setResult(false);
						return;
					}
					if(StringUtil.isEmpty(product.getTitle())) {
						result.setReason("listitem.title was null ");
						result.setResult(false);
						return;
					}
					// getOffer() is dereferenced directly; if it throws, test() records the
					// failure with the exception message.
					if(StringUtil.isEmpty(product.getOffer().getPrice())) {
						result.setReason("listitem.price was null ");
						result.setResult(false);
						return;
					}
					if(StringUtil.isEmpty(product.getThumbnailUrl())) {
						result.setReason("listitem.thumburl was null ");
						result.setResult(false);
						return;
					}
					if(StringUtil.isEmpty(product.getId())) {
						result.setReason("listitem.id was null ");
						result.setResult(false);
						return;
					}
				}
				
				List<CategoryModel> refinementGroups = page.getRefinements();
				// Missing refinements fail the input even when every product passed.
				if(refinementGroups == null || refinementGroups.isEmpty()) {
					result.setReason("refinements was null or empty");
					result.setResult(false);
				} else {
					for(CategoryModel refinementGroup : refinementGroups) {
						if(StringUtil.isEmpty(refinementGroup.getName())) {
							result.setReason("refinementgroup.id was null ");
							result.setResult(false);
							return;
						}
						for(RefinementModel refinement : refinementGroup.getRefinements()) {
							if(StringUtil.isEmpty(refinement.getId())) {
								result.setReason("refinement.id was null ");
								result.setResult(false);
								return;
							}
							if(StringUtil.isEmpty(refinement.getName())) {
								result.setReason("refinement.id was null ");
								result.setResult(false);
								return;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Only this check stores the parsed page on the result. It fails only when detail, products
	 * and categories are all absent.
	 */
	private static void testNotification(String url, TestResult result) throws TechnicalException, FileNotFoundException, MalformedURLException {
		PageModel page = parsePage(url);
		result.setParsedPage(page);
		result.setResult(true);
		if(page == null) {
			result.setReason("parsePage was null");
			result.setResult(false);
		} else {
			if(page.getProductDetail() == null && page.getProducts().isEmpty() && page.getCategories().isEmpty()) {
				result.setReason("Empty campaign");
				result.setResult(false);
			}
		}
	}
	/**
	 * Fields are checked in the order title, id, description, images, and only the first missing
	 * one is reported.
	 */
	private static void testProductDetail(String url, TestResult result) throws TechnicalException, FileNotFoundException, MalformedURLException {
		PageModel page = parsePage(url);
		result.setResult(true);
		if(page == null) {
			result.setReason("parsePage was null");
			result.setResult(false);
		} else {
			ProductModel product = page.getProductDetail();
			if(product == null) {
				result.setReason("ProductDetail was null");
				result.setResult(false);
			} else {
				if(StringUtil.isEmpty(product.getTitle())) {
					result.setReason("Title was null");
					result.setResult(false);
				} else if(StringUtil.isEmpty(product.getId())) {
					result.setReason("Id was null");
					result.setResult(false);
				} else if(StringUtil.isEmpty(product.getDescription())) {
					result.setReason("Description was null");
					result.setResult(false);
				} else if(product.getImagesUrl().isEmpty()) {
					result.setReason("Images were empty");
					result.setResult(false);
				}
						
			}
		}
	}
}
