/*
 * Command-line and diagnostic harness for the Zalando page parser. Each URL is fetched, or a local
 * HTML file is read, then parsed with Jsoup and turned into a PageModel by ZalandoDTOFactory using
 * the MTOGenerator configuration. main runs an interactive loop that pretty-prints each parsed
 * page as JSON, while test() walks the configured TestInput list and records one TestResult per
 * input. Every check method follows one pattern: parse, mark the result passed, then flip it to
 * failed with a reason at the first missing field and return. parsePage is the single path to the
 * network, and all its failures surface as TechnicalException.
 */
package com.torroto.shops.zalando.test;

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
import com.torroto.shops.zalando.factory.ZalandoDTOFactory;
import com.torroto.shops.zalando.mto.MTOGenerator;
import com.torroto.shops.zalando.mto.ZalandoMTO;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.IOUtil;
import com.torroto.utils.Log;
import com.torroto.utils.StringUtil;

import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class ZalandoTest {

	private static String BASE_URL = "http://www.mto-server.example/zalando/";

	/**
	 * Builds the ZalandoMTO from the in-process MTOGenerator.mto rather than from the network. The
	 * object is serialized to JSON and read back as ZalandoMTO, so Gson carries over the fields
	 * whose names the two types share.
	 */
	private static ZalandoMTO loadMto() throws MalformedURLException {
		Gson gson = new Gson();
		URL mtoUrl = new URL(BASE_URL + "mto.php?deWinkel-security=<SECURITY_TOKEN>");

		// the MTO is taken from the local generator instead of being downloaded
		String mto = new GsonBuilder().disableHtmlEscaping().create().toJson(MTOGenerator.mto);
		// If the serialized form is a JSON string literal, the outer quotes are stripped and Java
		// escapes undone so the inner text is parsed as the object. For example, the quoted output
		// "{\"k\":1}" becomes {"k":1}.
		if (mto != null && mto.startsWith("\"") && mto.endsWith("\"")) {
			mto = mto.substring(1, mto.length() - 1);
			mto = StringEscapeUtils.unescapeJava(mto);
		}

		return gson.fromJson(mto, ZalandoMTO.class);
	}

	/**
	 * Reads one URL per line until the line is exactly "exit" or the input ends; a TechnicalException
	 * is printed and the loop asks for the next line.
	 */
	public static void main(String[] args) {
		Scanner input = new Scanner(new InputStreamReader(System.in));
		while (true) {
			try {
				System.out.print("Enter command/URL>: ");
				// At end of input the line is treated as exit, so piping in a file of URLs ends
				// the loop cleanly instead of throwing NoSuchElementException.
				String line = input.hasNextLine() ? input.nextLine() : "exit";
				if ("exit".equals(line)) {
					break;
				}

				PageModel parsedPage = parsePage(line);

				printJSON("", line, parsedPage);
			} catch (TechnicalException e) {
				e.printStackTrace();
			}
		}
		System.out.println("bye");
	}

	/**
	 * Fetches and parses one page. The MTO is rebuilt on every call and is used here only for its
	 * user agent; the factory receives MTOGenerator.mto directly.
	 */
	private static PageModel parsePage(String urlStr) throws TechnicalException {
		try {
			ZalandoMTO mto = loadMto();

			String html = null;
			URL url = null;
			if (urlStr.startsWith("file://")) {
				html = IOUtil.readFromFile("zalando.html");
				url = new URL("http://zalando.nl");
			} else {
				url = new URL(urlStr);
				html = ConnectionUtils.doGet(url, mto.getUserAgent());
			}

			Document document = Jsoup.parse(html);
			PageModel parsedPage = ZalandoDTOFactory.getInstance().create(url, document, MTOGenerator.mto);

			if (parsedPage != null
					&& (parsedPage.getCategories() != null && !parsedPage.getCategories().isEmpty())) {
			}

			return parsedPage;
		} catch (Exception e) {
			Log.e("ZALANDO", e.getMessage(), e);
			throw new TechnicalException("Er is iets fout gegaan bij het ophalen van producten");
		}
	}

	/**
	 * The closing rule prints one '=' per banner character so both lines match in width. With the
	 * empty title used by main, the banner is 29 characters (12 + 17).
	 */
	private static void printJSON(String title, String url, Object o) {
		String banner = "============" + title + "=================";

		System.out.println(banner);
		System.out.println(url);

		String json = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(o);
		System.out.println(json);
		System.out.println();

		for (int i = 0; i < banner.length(); i++) {
			System.out.print("=");
		}
		System.out.println();
	}

	public static List<TestResult> test() {
		// Sets the JVM-wide http.agent property before any test request runs; it stays set for the
		// rest of the process.
		System.setProperty("http.agent", "");
		return test(MTOGenerator.mto.getTestInput());
	}

	/**
	 * Results come back in input order, one per input. Each TestResult is added before its check
	 * runs, so an input whose check throws still appears, marked failed with the exception message
	 * as its reason. Input types that fall to the default branch get no result set here.
	 */
	public static List<TestResult> test(List<TestInput> mtoTestInput) {
		List<TestResult> testResults = new ArrayList<TestResult>();
		for (TestInput input : mtoTestInput) {
			TestResult testResult = new TestResult(input.getType(), input.getInputUrl());
			testResults.add(testResult);

			// List and search pages share the list checks, and notifications and shop categories
			// share the campaign check.
			switch (input.getType()) {
			case ListResult:
			case SearchResult:
				try {
					testListResult(input.getInputUrl(), testResult);
				} catch (Exception e) {
					testResult.setResult(false);
					testResult.setReason(e.getMessage());
				}
				break;
			case ProductDetail:
				try {
					testProductDetail(input.getInputUrl(), testResult);
				} catch (Exception e) {
					testResult.setResult(false);
					testResult.setReason(e.getMessage());
				}
				break;
			case Notification:
			case ShopCategory:
				try {
					testNotification(input.getInputUrl(), testResult);
				} catch (Exception e) {
					testResult.setResult(false);
					testResult.setReason(e.getMessage());
				}
				break;
			default:
				break;
			}
		}

		return testResults;
	}

	/**
	 * Checks run in a fixed order: products, refinement groups, price range, categories, then
	 * sorting. They stop at the first failure, so the reason names only one problem. A null offer
	 * or a null nested list throws instead, and test(List) records that as a failed result.
	 */
	private static void testListResult(String inputUrl, TestResult testResult) throws TechnicalException {
		PageModel parsedPage = parsePage(inputUrl);
		testResult.setParsedPage(parsedPage);
		// Passed is the default; every branch below that finds a problem resets it to false before
		// returning.
		testResult.setResult(true);

		if (parsedPage == null) {
			testResult.setReason("parsePage was null");
			testResult.setResult(false);
			return;
		}

		// validate product.title, product.price,
		// product.thumbnailUrl, product.id
		List<ProductModel> products = parsedPage.getProducts();
		if (products == null || products.isEmpty()) {
			testResult.setReason("products was null or empty");
			testResult.setResult(false);
			return;
		}

		for (ProductModel product : products) {
			if (product == null) {
				testResult.setReason("listitem was null ");
				testResult.setResult(false);
				return;
			} else if (StringUtil.isEmpty(product.getTitle())) {
				testResult.setReason("listitem.title was null ");
				testResult.setResult(false);
				return;
			} else if (StringUtil.isEmpty(product.getOffer().getPrice())) {
				testResult.setReason("listitem.price was null ");
				testResult.setResult(false);
				return;
			} else if (StringUtil.isEmpty(product.getThumbnailUrl())) {
				testResult.setReason("listitem.thumburl was null ");
				testResult.setResult(false);
				return;
			} else if (StringUtil.isEmpty(product.getId())) {
				testResult.setReason("listitem.id was null ");
				testResult.setResult(false);
				return;
			}
		}

		// refinements
		List<CategoryModel> refinements = parsedPage.getRefinements();
		if (refinements == null || refinements.isEmpty()) {
			testResult.setReason("refinements was null or empty");
			testResult.setResult(false);
			return;
		}

		MaxMinRefinementModel mmRef = null;
		for (CategoryModel refinementGroup : refinements) {
			// The price range comes from the group named Prijs. If several groups share that name
			// the last one wins, and the range is checked only after every group has passed its
			// own checks.
			if ("Prijs".equals(refinementGroup.getName())) {
				mmRef = refinementGroup.getMaxMinRefinement();
			}

			if (StringUtil.isEmpty(refinementGroup.getName())) {
				testResult.setReason("refinementgroup.id was null ");
				testResult.setResult(false);
				return;
			}

			for (RefinementModel refinementModel : refinementGroup.getRefinements()) {
				if (StringUtil.isEmpty(refinementModel.getId())) {
					testResult.setReason("refinement.id was null ");
					testResult.setResult(false);
					return;
				}
				if (StringUtil.isEmpty(refinementModel.getName())) {
					testResult.setReason("refinement.id was null ");
					testResult.setResult(false);
					return;
				}
			}
		}

		// refinement mmr
		if (mmRef == null) {
			testResult.setReason("maxMinRefinement was null ");
			testResult.setResult(false);
			return;
		} else if (StringUtil.isEmpty(mmRef.getUrlTemplate())) {
			testResult.setReason("maxMinRefinement.url was null ");
			testResult.setResult(false);
			return;
		} else if (mmRef.getMaxValue() == 0) {
			testResult.setReason("maxMinRefinement.max was 0 ");
			testResult.setResult(false);
			return;
		} else if (mmRef.getMinValue() == 0) {
			testResult.setReason("maxMinRefinement.min was 0 ");
			testResult.setResult(false);
			return;
		}

		// category
		List<RefinementModel> categories = parsedPage.getCategories();
		if (categories == null || categories.isEmpty()) {
			testResult.setReason("categories was null or empty");
			testResult.setResult(false);
			return;
		}

		for (RefinementModel catModel : categories) {
			if (StringUtil.isEmpty(catModel.getId())) {
				testResult.setReason("cat.id was null ");
				testResult.setResult(false);
				return;
			}
			if (StringUtil.isEmpty(catModel.getName())) {
				testResult.setReason("refinement.id was null ");
				testResult.setResult(false);
				return;
			}
		}

		// sort
		List<CategoryModel> sort = parsedPage.getSorting();
		if (sort == null || sort.isEmpty()) {
			testResult.setReason("sorting was null or empty");
			testResult.setResult(false);
			return;
		}

		// Every sort group must offer at least one option, and each option needs an id and a name.
		for (CategoryModel categoryModel : sort) {
			if (categoryModel.getRefinements().isEmpty()) {
				testResult.setReason("sort was empty ");
				testResult.setResult(false);
				return;
			}
			for (RefinementModel refinementModel : categoryModel.getRefinements()) {
				if (StringUtil.isEmpty(refinementModel.getId())) {
					testResult.setReason("sort.id was null ");
					testResult.setResult(false);
					return;
				}
				if (StringUtil.isEmpty(refinementModel.getName())) {
					testResult.setReason("sort.id was null ");
					testResult.setResult(false);
					return;
				}
			}
		}

	}

	/**
	 * Passes when the page holds any content: a product detail, at least one product or at least
	 * one category; only a page with none of these fails. getProducts() is read without a null
	 * check, so a null list throws and test(List) records the input as failed.
	 */
	private static void testNotification(String inputUrl, TestResult testResult) throws TechnicalException {
		PageModel parsedPage = parsePage(inputUrl);
		testResult.setParsedPage(parsedPage);
		testResult.setResult(true);

		if (parsedPage == null) {
			testResult.setReason("parsePage was null");
			testResult.setResult(false);
			return;
		}

		// validate campaign
		if ((parsedPage.getProductDetail() == null) && parsedPage.getProducts().isEmpty()
				&& (parsedPage.getCategories() == null || parsedPage.getCategories().isEmpty())) {
			testResult.setReason("Empty campaign");
			testResult.setResult(false);
			return;
		}
	}

	/**
	 * Checks the detail fields in the order title, id, description, subtitle, images, and reports
	 * only the first missing one.
	 */
	private static void testProductDetail(String inputUrl, TestResult testResult) throws TechnicalException {
		PageModel parsedPage = parsePage(inputUrl);
		testResult.setParsedPage(parsedPage);
		testResult.setResult(true);// defaultValue

		if (parsedPage == null) {
			testResult.setReason("parsePage was null");
			testResult.setResult(false);
			return;
		}

		ProductModel pd = parsedPage.getProductDetail();
		if (pd == null) {
			// pd was null
			testResult.setReason("ProductDetail was null");
			testResult.setResult(false);
			return;
		} else if (StringUtil.isEmpty(pd.getTitle())) {
			// title was null
			testResult.setReason("Title was null");
			testResult.setResult(false);
			return;
		} else if (StringUtil.isEmpty(pd.getId())) {
			// id was null
			testResult.setReason("Id was null");
			testResult.setResult(false);
			return;
		} else if (StringUtil.isEmpty(pd.getDescription())) {
			// description was null
			testResult.setReason("Description was null");
			testResult.setResult(false);
			return;
		} else if (StringUtil.isEmpty(pd.getSubTitle())) {
			// subtitle was null
			testResult.setReason("Subtitle was null");
			testResult.setResult(false);
			return;
		} else if (pd.getImagesUrl().isEmpty()) {
			// images were empty
			testResult.setReason("Images were empty");
			testResult.setResult(false);
			return;
		}
	}
}
