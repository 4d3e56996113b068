/*
 * Runs a manual and an automated check of Wehkamp page parsing. The console loop in main and the
 * test methods both go through parsePage, which fetches a URL, or replays the cached page, and
 * turns the HTML into a PageModel through Jsoup and WehkampDTOFactory. In the console, that model
 * is printed as pretty JSON. In test, one TestResult is made per TestInput, and the type picks the
 * validator that fills it in. The cache file is the one piece of state shared between calls.
 */
package com.torroto.shops.wehkamp.test;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torroto.diagnose.TestInput;
import com.torroto.diagnose.TestResult;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.CategoryModel;
import com.torroto.model.MaxMinRefinementModel;
import com.torroto.model.PageModel;
import com.torroto.model.ProductModel;
import com.torroto.model.RefinementModel;
import com.torroto.shops.Shop;
import com.torroto.shops.wehkamp.dao.WehkampDao;
import com.torroto.shops.wehkamp.factory.WehkampDTOFactory;
import com.torroto.shops.wehkamp.mto.deprecated.MTOGenerator;
import com.torroto.shops.wehkamp.mto.deprecated.WehkampMTO;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.IOUtil;
import com.torroto.utils.StringUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.jsoup.Jsoup;

public class WehkampTest {

	/**
	 * Base URL given to the factory when a page is replayed from the cache file, because that page
	 * has no URL of its own.
	 */
	private static final String HOST = "https://wehkamp.nl";

	private static final Shop SHOP = Shop.WEHKAMP;

	private static final String FILE = SHOP+".html";

	public static void main(String[] args)  {
		// Ends on an exact "exit" line or at the end of input. Any exception is printed and the prompt comes back,
		// so one bad URL does not stop the session.
		Scanner scan = new Scanner(new InputStreamReader(System.in));
		while (true) {
			try {
				System.out.print("Enter command/URL>: ");
				// If input ends without an "exit" line, the loop treats the end as "exit" and
				// stops normally.
				String line = scan.hasNextLine() ? scan.nextLine() : "exit";
				if ("exit".equals(line)) {
					System.out.println("bye");
					break;
				}
				printJSON("", line, parsePage(line));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private static PageModel parsePage(String line) throws TechnicalException, FileNotFoundException, UnsupportedEncodingException, MalformedURLException {
		String page = null;
		URL url = null;
		WehkampMTO mto = MTOGenerator.wehkamp;
		if(line.startsWith("file://")){
			page = IOUtil.readFromFile(FILE);
			url = new URL(HOST);
		} else {
			url = new URL(line);
			page = ConnectionUtils.doGet(url, mto.getUserAgent());
			IOUtil.writeToFile(FILE, page);
		}

		// The raw HTML is parsed by Jsoup and handed to the factory together with the URL it came
		// from and the result of WehkampDao.map for the shared MTO.
		return WehkampDTOFactory.create(url, Jsoup.parse(page), WehkampDao.map(mto));
	}

	/**
	 * Prints a banner, the URL and the model as JSON, then a closing rule as long as the banner.
	 * With an empty title the banner is 12 + 0 + 17 = 29 characters.
	 */
	private static void printJSON(String title, String url, Object model) {
		String header = "============" + title + "=================";
		System.out.println(header);
		System.out.println(url);
		Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
		String json = gson.toJson(model);
		System.out.println(json);
		System.out.println();
		// Prints one '=' per banner character, so the closing rule always matches the header
		// width.
		for (int i = 0; i < header.length(); i++) {
			System.out.print("=");
		}
		System.out.println();
	}


	/**
	 * Reads the whole response as UTF-8. readLine drops line terminators, so the lines are joined
	 * with no separator between them.
	 */
	public static String sendRequest(URL url) throws IOException {
		BufferedReader   reader = null;
		String content = null;
		URLConnection conn = url.openConnection();
		try {
			reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				builder.append(line);
			}
			content = builder.toString();

		} finally {
			if (reader != null) reader.close();
		}
		return content != null ? content : null;
	}

    /**
     * Runs the test inputs that the shared Wehkamp MTO provides.
     */
    public static List<TestResult> test() {
        return test(MTOGenerator.wehkamp.getTestInput());
    }

    public static List<TestResult> test(List<TestInput> input) {
		List<TestResult> testResults = new ArrayList<>();
		for (TestInput testInput : input) {
			// The result is added to the list before its check runs, so an input whose check
			// throws still appears, marked as failed.
			TestResult testResult = new TestResult(testInput.getType(), testInput.getInputUrl());
			testResults.add(testResult);
			// ShopCategory and Notification use the same validator. A type not listed here leaves
			// its result as the constructor made it.
			switch (testInput.getType()) {
				case SearchResult:
				case ListResult:
					try {
						testListResult(testInput.getInputUrl(), testResult);
					} catch(Exception e) {
						testResult.setResult(false);
						testResult.setReason(e.getMessage());
					}
					break;
				case ProductDetail:
					try {
						testProductDetail(testInput.getInputUrl(), testResult);
					} catch(Exception e) {
						testResult.setResult(false);
						testResult.setReason(e.getMessage());
					}
					break;
				case ShopCategory:
				case Notification:
					try {
						testNotification(testInput.getInputUrl(), testResult);
					} catch(Exception e) {
						testResult.setResult(false);
						testResult.setReason(e.getMessage());
					}
					break;
			}
		}
		return testResults;
	}

	/**
	 * Marks the result as passed, then checks in order: products, refinements with a price range,
	 * categories and sorting. The first failed check sets the reason, marks the result as failed
	 * and returns, so only the first problem is recorded.
	 */
	private static void testListResult(String url, TestResult testResult) throws TechnicalException, FileNotFoundException, UnsupportedEncodingException, MalformedURLException {
		PageModel pageModel = parsePage(url);
		testResult.setParsedPage(pageModel);
		testResult.setResult(true);
		if (pageModel == null) {
			testResult.setReason("parsePage was null");
			testResult.setResult(false);
			return;
		}
		if (pageModel.getProducts() == null || pageModel.getProducts().isEmpty()) {
			testResult.setReason("products was null or empty");
			testResult.setResult(false);
			return;
		} else {
			for (ProductModel listItem : pageModel.getProducts()) {
				if (listItem == null) {
					testResult.setReason("listitem was null ");
					testResult.setResult(false);
					return;
				}
				if (StringUtil.isEmpty(listItem.getTitle())) {
					testResult.setReason("listitem.title was null ");
					testResult.setResult(false);
					return;
				}
				// getOffer() is used without a null check. A product with no offer throws here and
				// is reported through the caller's catch.
				if (StringUtil.isEmpty(listItem.getOffer().getPrice())) {
					testResult.setReason("listitem.price was null ");
					testResult.setResult(false);
					return;
				}
				if (StringUtil.isEmpty(listItem.getThumbnailUrl())) {
					testResult.setReason("listitem.thumburl was null ");
					testResult.setResult(false);
					return;
				}
				if (StringUtil.isEmpty(listItem.getId())) {
					testResult.setReason("listitem.id was null ");
					testResult.setResult(false);
					return;
				}
			}
		}
		if (pageModel.getRefinements() == null || pageModel.getRefinements().isEmpty()) {
			testResult.setReason("refinements was null or empty");
			testResult.setResult(false);
			return;
		} else {
			MaxMinRefinementModel maxMinRefinementModel = null;
			for (CategoryModel refinementGroup : pageModel.getRefinements()) {
				// The price range is taken from the group named "Prijs". If several groups have
				// that name, the last one wins.
				if ("Prijs".equals(refinementGroup.getName())) {
					maxMinRefinementModel = refinementGroup.getMaxMinRefinement();
				}
				if (StringUtil.isEmpty(refinementGroup.getName())) {
					testResult.setReason("refinementgroup.id was null ");
					testResult.setResult(false);
					return;
				}
				for (RefinementModel refinement : refinementGroup.getRefinements()) {
					if (StringUtil.isEmpty(refinement.getId())) {
						testResult.setReason("refinement.id was null ");
						testResult.setResult(false);
						return;
					}
					if (StringUtil.isEmpty(refinement.getName())) {
						testResult.setReason("refinement.id was null ");
						testResult.setResult(false);
						return;
					}
				}
			}
			if (maxMinRefinementModel == null) {
				testResult.setReason("maxMinRefinement was null ");
				testResult.setResult(false);
				return;
			}
			if (StringUtil.isEmpty(maxMinRefinementModel.getUrlTemplate())) {
				testResult.setReason("maxMinRefinement.url was null ");
				testResult.setResult(false);
				return;
			}
			if (maxMinRefinementModel.getMaxValue() == 0) {
				testResult.setReason("maxMinRefinement.max was 0 ");
				testResult.setResult(false);
				return;
			}
			// Both bounds must be non-zero, so a price range whose minimum is 0 also fails.
			if (maxMinRefinementModel.getMinValue() == 0) {
				testResult.setReason("maxMinRefinement.min was 0 ");
				testResult.setResult(false);
				return;
			}
		}
		if (pageModel.getCategories() == null || pageModel.getCategories().isEmpty()) {
			testResult.setReason("categories was null or empty");
			testResult.setResult(false);
			return;
		} else {
			for (RefinementModel cat : pageModel.getCategories()) {
				if (StringUtil.isEmpty(cat.getId())) {
					testResult.setReason("cat.id was null ");
					testResult.setResult(false);
					return;
				}
				if (StringUtil.isEmpty(cat.getName())) {
					testResult.setReason("refinement.id was null ");
					testResult.setResult(false);
					return;
				}
			}
		}
		if (pageModel.getSorting() == null || pageModel.getSorting().isEmpty()) {
			testResult.setReason("sorting was null or empty");
			testResult.setResult(false);
			return;
		} else {
			for (CategoryModel sort : pageModel.getSorting()) {
				// Each sorting group must have at least one option, and every option needs both an
				// id and a name.
				if (sort.getRefinements().isEmpty()) {
					testResult.setReason("sort was empty ");
					testResult.setResult(false);
					return;
				}
				for (RefinementModel sorting : sort.getRefinements()) {
					if (StringUtil.isEmpty(sorting.getId())) {
						testResult.setReason("sort.id was null ");
						testResult.setResult(false);
						return;
					}
					if (StringUtil.isEmpty(sorting.getName())) {
						testResult.setReason("sort.id was null ");
						testResult.setResult(false);
						return;
					}
				}
			}
		}

	}

	/**
	 * Only a page with no product detail, no products and no categories fails. Any one of them
	 * being present is enough to pass.
	 */
	private static void testNotification(String url, TestResult testResult) throws TechnicalException, FileNotFoundException, UnsupportedEncodingException, MalformedURLException {
		PageModel pageModel = parsePage(url);
		testResult.setParsedPage(pageModel);
		testResult.setResult(true);
		if (pageModel == null) {
			testResult.setReason("parsePage was null");
			testResult.setResult(false);
			return;
		}
		// The product and category lists are dereferenced without null checks, so a null list
		// throws and is reported by the caller.
		if (pageModel.getProductDetail() == null && pageModel.getProducts().isEmpty() && pageModel.getCategories().isEmpty()) {
			testResult.setReason("Empty campaign");
			testResult.setResult(false);
		}
	}

	private static void testProductDetail(String url, TestResult testResult) throws TechnicalException, FileNotFoundException, UnsupportedEncodingException, MalformedURLException {
		PageModel pageModel = parsePage(url);
		testResult.setParsedPage(pageModel);
		testResult.setResult(true);
		if (pageModel == null) {
			testResult.setReason("parsePage was null");
			testResult.setResult(false);
			return;
		}
		// A product page passes only with a detail model that has a title, an id, a description, a
		// rating of zero or more and at least one image URL, checked in that order.
		ProductModel product = pageModel.getProductDetail();
		if (product == null) {
			testResult.setReason("ProductDetail was null");
			testResult.setResult(false);
			return;
		}
			if (StringUtil.isEmpty(product.getTitle())) {
				testResult.setReason("Title was null");
				testResult.setResult(false);
				return;
			}
				if (StringUtil.isEmpty(product.getId())) {
					testResult.setReason("Id was null");
					testResult.setResult(false);
					return;
				}
					if (StringUtil.isEmpty(product.getDescription())) {
						testResult.setReason("Description was null");
						testResult.setResult(false);
						return;
					}
				if (product.getRating() < 0) {
					testResult.setReason("Subtitle was null");
					testResult.setResult(false);
					return;
				}
				if (product.getImagesUrl().isEmpty()) {
					testResult.setReason("Images were empty");
					testResult.setResult(false);
					return;
				}
	}
}
