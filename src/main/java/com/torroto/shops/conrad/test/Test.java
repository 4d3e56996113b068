/*
 * Downloads shop pages, parses them with Jsoup into a PageModel through the shop's DTO factory and
 * its mapping object, and checks that the model holds the fields each kind of page needs. main
 * parses one fixed page and prints it as pretty JSON for manual inspection. test(List) sends each
 * TestInput to a check chosen by its type and records the outcome in a TestResult. Each check
 * first marks the result as passed, then sets it to failed with a reason at the first missing
 * field. Exceptions from fetching or parsing are caught per input and become a failed result
 * carrying the exception message, so one bad page does not stop the others.
 */
package com.torroto.shops.conrad.test;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torroto.diagnose.TestInput;
import com.torroto.diagnose.TestResult;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.CategoryModel;
import com.torroto.model.PageModel;
import com.torroto.model.ProductModel;
import com.torroto.model.RefinementModel;
import com.torroto.shops.conrad.dao.ConradDao;
import com.torroto.shops.conrad.factory.ConradDTOFactory;
import com.torroto.shops.conrad.mto.MTOGenerator;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class Test {
	public static void main(String[] args) {
		// System.exit(0) is reached only on success; after an exception the stack trace is printed
		// and main simply returns.
		try {
			String url="https://www.conrad.nl/nl/achteruitrijcamera-sets-o0330014.html?page=2&followSearch=9652";
			String title="Home page";
			printJSON(title, url, parsePage(url));
			System.exit(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static PageModel parsePage(String urlString) throws TechnicalException, MalformedURLException {
		// The HTML is downloaded with a fixed desktop browser user-agent string, and the page URL
		// is passed on so the factory can resolve relative links. A bad URL string throws
		// MalformedURLException before any request is made.
		URL urlToParse = new URL(urlString);
		Document document = Jsoup.parse(ConnectionUtils.doGet(urlToParse,
				"Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2228.0 Safari/537.36"));
		return ConradDTOFactory.getInstance().create(urlToParse, document, ConradDao.map(MTOGenerator.mto));
	}

	private static void printJSON(String title, String urlString, Object object) {
		String line = "============" + title + "=================";
		System.out.println(line);
		System.out.println(urlString);

		Gson gson = new GsonBuilder()
				.setPrettyPrinting()
				.disableHtmlEscaping()
				.create();

		String json = gson.toJson(object);
		System.out.println(json);
		System.out.println();
		// The closing rule matches the header's length: with the title "Home page" that is 12 + 9
		// + 17 = 38 '=' characters.
		for (int i = 0; i < line.length(); i++) {
			System.out.print("=");
		}
		System.out.println();
	}

	public static List<TestResult> test() {
		// This sets the JVM-wide http.agent system property, so it affects every later HTTP
		// connection in the process, not just these tests.
		System.setProperty("http.agent", "");
		return test(MTOGenerator.mto.getTestInput());
	}

	public static List<TestResult> test(List<TestInput> inputs) {
		List<TestResult> results = new ArrayList<>();
		for (TestInput input : inputs) {
			// The result is added to the list before its check runs, so it is still reported when
			// the check throws. Input types with no case below keep the result exactly as the
			// constructor left it.
			TestResult result = new TestResult(input.getType(), input.getInputUrl());
			results.add(result);
			switch (input.getType()) {
				case Category:
					try {
						testCategory(input.getInputUrl(), result);
					} catch (Exception e1) {
						result.setResult(false);
						result.setReason(e1.getMessage());
					}
					break;
				case SearchResult:
				case ListResult:
					try {
						testListResult(input.getInputUrl(), result);
					} catch (Exception e1) {
						result.setResult(false);
						result.setReason(e1.getMessage());
					}
					break;

				case Notification:
				case ShopCategory:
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

			}
		}
		return results;
	}

	private static void testCategory(String inputUrl, TestResult result) throws TechnicalException, MalformedURLException {
		// Passes only when the page parsed, its category list is non-empty, and every category has
		// both an id and a name. The loop stops at the first category that lacks either.
		PageModel parsePage = parsePage(inputUrl);
		result.setResult(true);
		result.setParsedPage(parsePage);
		if (parsePage == null) {
			result.setReason("parsePage was null");
			result.setResult(false);
		} else {
			List<RefinementModel> categories = parsePage.getCategories();
			if (categories == null || categories.isEmpty()) {
				result.setReason("categories was null or empty");
				result.setResult(false);
			} else {
				for (RefinementModel cat : categories) {
					if (StringUtil.isEmpty(cat.getId())) {
						result.setReason("cat.id was null ");
						result.setResult(false);
						break;
					}
					if (StringUtil.isEmpty(cat.getName())) {
						result.setReason("refinement.id was null ");
						result.setResult(false);
						break;
					}
				}
			}
		}
	}

	private static void testListResult(String inputUrl, TestResult result) throws TechnicalException, MalformedURLException {
		// Checks products, then refinements, then sorting, and returns at the first failure, so
		// the reason always names the earliest problem. Every product must be non-null and have a
		// title, an offer price, a thumbnail and an id. A product whose getOffer() is null throws
		// here, and test(List) records that as a failure.
		PageModel parsePage = parsePage(inputUrl);
		result.setResult(true);
		result.setParsedPage(parsePage);

		if (parsePage == null) {
			result.setReason("parsePage was null");
			result.setResult(false);
		} else {
			List<ProductModel> products = parsePage.getProducts();
			if (products == null || products.isEmpty()) {
				result.setReason("products was null or empty");
				result.setResult(false);
			} else {
				for (ProductModel p : products) {
					if (p == null) {
						result.setReason("listitem was null ");
						result.setResult(false);
						return;
					} else if (StringUtil.isEmpty(p.getTitle())) {
						result.setReason("listitem.title was null ");
						result.setResult(false);
						return;
					} else if (StringUtil.isEmpty(p.getOffer().getPrice())) {
						result.setReason("listitem.price was null ");
						result.setResult(false);
						return;
					} else if (StringUtil.isEmpty(p.getThumbnailUrl())) {
						result.setReason("listitem.thumburl was null ");
						result.setResult(false);
						return;
					} else if (StringUtil.isEmpty(p.getId())) {
						result.setReason("listitem.id was null ");
						result.setResult(false);
						return;
					}
				}

				// Refinements are only checked once every product has passed. Each group needs a
				// name, and each refinement in it needs an id and a name.
				List<CategoryModel> refinements = parsePage.getRefinements();
				if (refinements == null || refinements.isEmpty()) {
					result.setReason("refinements was null or empty");
					result.setResult(false);
				} else {
					for (CategoryModel refGroup : refinements) {
						if (StringUtil.isEmpty(refGroup.getName())) {
							result.setReason("refinementgroup.id was null ");
							result.setResult(false);
							return;
						}
						List<RefinementModel> refinementss = refGroup.getRefinements();
						for (RefinementModel refinement : refinementss) {
							if (StringUtil.isEmpty(refinement.getId())) {
								result.setReason("refinement.id was null ");
								result.setResult(false);
								return;
							}
							if (StringUtil.isEmpty(refinement.getName())) {
								result.setReason("refinement.id was null ");
								result.setResult(false);
								return;
							}
						}
					}
					// Sorting must contain at least one group, each with at least one option, and
					// every option needs an id and a name. The factory always adds a single
					// sorting group, so an empty page usually fails at "sort was empty".
					List<CategoryModel> sorting = parsePage.getSorting();
					if (sorting == null || sorting.isEmpty()) {
						result.setReason("sorting was null or empty");
						result.setResult(false);
					} else {
						for (CategoryModel sort : sorting) {
							if (sort.getRefinements().isEmpty()) {
								result.setReason("sort was empty ");
								result.setResult(false);
								return;
							}
							List<RefinementModel> srtings = sort.getRefinements();
							for (RefinementModel srt : srtings) {
								if (StringUtil.isEmpty(srt.getId())) {
									result.setReason("sort.id was null ");
									result.setResult(false);
									return;
								}
								if (StringUtil.isEmpty(srt.getName())) {
									result.setReason("sort.id was null ");
									result.setResult(false);
									return;
								}
							}
						}
					}
				}
			}

		}
	}

	private static void testNotification(String inputUrl, TestResult result) throws TechnicalException, MalformedURLException {
		// Passes when the page has at least one of a product detail, a product or a category; only
		// a page with none of the three fails. getProducts() and getCategories() must return
		// lists, otherwise this line throws.
		PageModel parsePage = parsePage(inputUrl);
		result.setParsedPage(parsePage);
		result.setResult(true);
		if (parsePage == null) {
			result.setReason("parsePage was null");
			result.setResult(false);
		} else {
			if (parsePage.getProductDetail() == null && parsePage.getProducts().isEmpty() && parsePage.getCategories().isEmpty()) {
				result.setReason("Empty campaign");
				result.setResult(false);
			}
		}
	}

	private static void testProductDetail(String inputUrl, TestResult result) throws TechnicalException, MalformedURLException {
		// The checks run in a fixed order (detail present, title, id, description, rating not
		// below zero, at least one image), and the reason set is the one for the first check that
		// fails.
		PageModel parsePage = parsePage(inputUrl);
		result.setParsedPage(parsePage);
		result.setResult(true);
		if (parsePage == null) {
			result.setReason("parsePage was null");
			result.setResult(false);
		} else {
			ProductModel product = parsePage.getProductDetail();
			if (product == null) {
				result.setReason("ProductDetail was null");
				result.setResult(false);
			} else if (StringUtil.isEmpty(product.getTitle())) {
				result.setReason("Title was null");
				result.setResult(false);
			} else if (StringUtil.isEmpty(product.getId())) {
				result.setReason("Id was null");
				result.setResult(false);
			} else if (StringUtil.isEmpty(product.getDescription())) {
				result.setReason("Description was null");
				result.setResult(false);
			} else if (product.getRating() < 0) {
				result.setReason("Subtitle was null");
				result.setResult(false);
			} else if (product.getImagesUrl().isEmpty()) {
				result.setReason("Images were empty");
				result.setResult(false);
			}
		}
	}
}
