/*
 * Interactive and batch checks of the shop page parser. A page is fetched over HTTP, or replayed
 * from a local file, then parsed with Jsoup and handed to CoolblueDTOFactory together with the
 * shared CoolblueMTOGenerator.mto to build a PageModel. main loops over console input and prints
 * each parsed page as pretty JSON. test() runs the test inputs held by that same mto object. Each
 * input is routed by its type to one of four checkers, and each checker records a pass or fail and
 * a reason in a TestResult.
 */
package com.torroto.shops.coolblue.test;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torroto.diagnose.TestInput;
import com.torroto.diagnose.TestResult;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.CategoryModel;
import com.torroto.model.PageModel;
import com.torroto.model.ProductModel;
import com.torroto.model.RefinementModel;
import com.torroto.shops.Shop;
import com.torroto.shops.coolblue.factory.CoolblueDTOFactory;
import com.torroto.shops.coolblue.mto.CoolblueMTO;
import com.torroto.shops.coolblue.mto.CoolblueMTOGenerator;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.IOUtil;
import com.torroto.utils.Log;
import com.torroto.utils.StringUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class CoolblueFactoryTest {
    /**
     * Base URL given to the factory when a page is replayed from the local file, because that file
     * has no URL of its own.
     */
    private final static String HOST = "https://coolblue.nl";
    private final static Shop SHOP = Shop.COOLBLUE;
    private final static String FILE = SHOP + ".html";
    /**
     * Only used by loadMto to build the address of the mto.php service.
     */
    private static String BASE_URL = "http://www.shop-apps.example/coolblue/";

    /**
     * Shows how to use a URL that holds percent-escapes as a String.format template.
     */
    private static void _test() {
        String s = "http://www.wehkamp.nl/mooi-gezond/haarverzorging/haarverzorging/C29_9IE_IW6/?PRmin=%s00&PRmax=%s00&LF=Prijs&NavState=%2F_%2FN-1b2tZm8g&Ns=P#View=Grid";
        // Doubling "%2" turns "%2F" into "%%2F", which format prints as a literal "%2F" instead of
        // reading it as a conversion. The two "%s00" slots then become "1000" and "2100" for the
        // arguments 10 and 21.
        s = s.replaceAll("%2", "%%2");
        Log.i("URL", String.format(s, 10, 21));
    }

    /**
     * Builds a CoolblueMTO from the JSON returned by the remote mto.php endpoint. The text is
     * first stripped of any wrapping quotes, then unescaped, then deserialized with Gson.
     */
    private static CoolblueMTO loadMto() throws TechnicalException, MalformedURLException {
        Gson gson = new Gson();
        String mtoJson = ConnectionUtils.doGet(new URL(BASE_URL + "mto.php?deWinkel-security=YOUR_SECURITY_TOKEN"));
        // the service may wrap the JSON in quotes as an escaped string
        if (mtoJson != null && mtoJson.startsWith("\"") && mtoJson.endsWith("\"")) {
            mtoJson = mtoJson.substring(1, mtoJson.length() - 1);
        }
        // unescapeJava turns sequences such as \" back into plain quotes so that Gson sees valid
        // JSON; without this step a quoted, escaped payload would not parse.
        mtoJson = StringEscapeUtils.unescapeJava(mtoJson);
        return gson.fromJson(mtoJson, CoolblueMTO.class);
    }

    /**
     * Read-parse-print loop on standard input. Only TechnicalException and IOException are caught
     * and printed before the next prompt; any other exception leaves the loop and ends main.
     */
    public static void main(String[] args) {
        Scanner in = new Scanner(new InputStreamReader(System.in));
        while (true) {
            try {
                System.out.print("Enter command/URL>: ");
                String url = in.hasNextLine() ? in.nextLine() : "exit";
                // Only the exact text "exit", or the end of input, ends the loop. Anything else is treated as a URL.
                if ("exit".equals(url)) {
                    System.out.println("bye");
                    break;
                }
                PageModel page = parsePage(url);
    			printJSON("", url, page);
                // Assumes the factory returned a non-null page with a non-null product list.
                System.out.println("Number of products: " + page.getProducts().size());
            } catch (TechnicalException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the HTML and the base URL, then lets the factory build the PageModel with the shared
     * mto. The result may be null, which every checker tests for.
     */
    private static PageModel parsePage(String url) throws TechnicalException,
			FileNotFoundException, UnsupportedEncodingException,
			MalformedURLException {
		String html;
        URL pageUrl;
        CoolblueMTO mto = CoolblueMTOGenerator.mto;
        if (url.startsWith("file://")) {
        	html = IOUtil.readFromFile(FILE);
        	pageUrl = new URL(HOST);
        } else {
            pageUrl = new URL(url);
            html = ConnectionUtils.doGet(pageUrl, mto.getUserAgent());
            IOUtil.writeToFile(FILE, html);
        }
        Document document = Jsoup.parse(html);
		return CoolblueDTOFactory.getInstance().create(pageUrl, document, mto);
	}

	/**
	 * Prints a banner line with the label, the URL, the object as indented JSON, and then a
	 * closing line of equal length. With an empty label the banner is 12 plus 17 equals 29
	 * characters, so 29 "=" are printed.
	 */
	private static void printJSON(String label, String url, Object o) {
		String separator = "============" + label + "=================";
		System.out.println(separator);
		System.out.println(url);
        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        String json = gson.toJson(o);
        System.out.println(json);
        System.out.println();
        for (int i = 0; i < separator.length(); i++) {
            System.out.print("=");
        }
        System.out.println();
	}

    /**
     * Joins every line of the file with no line separator between them. On an IOException it
     * returns whatever was read so far, possibly "", after printing the stack trace.
     */
    private static String read(String file) {
        String everything = "";
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(file));
            String line;
            while ((line = br.readLine()) != null) {
                everything += (line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return everything;
    }

    /**
     * Batch entry point: uses the test inputs stored in the shared mto object.
     */
    public static List<TestResult> test() {
        System.setProperty("http.agent", "");
    	CoolblueMTO mto = CoolblueMTOGenerator.mto;
        List<TestInput> testInputList = mto.getTestInput();
        return test(testInputList);
    }

    /**
     * Returns one TestResult per input, in input order, and adds each one before its check runs so
     * that a throwing check still leaves a result. A type with no case here is added without any
     * check. An empty list gives an empty result list.
     */
    public static List<TestResult> test(List<TestInput> testInputList) {
        List<TestResult> testResults = new ArrayList<TestResult>();
        for (TestInput testInput : testInputList) {
            TestResult testResult = new TestResult(testInput.getType(), testInput.getInputUrl());
            testResults.add(testResult);
            switch (testInput.getType()) {
                case Category:
                    try {
                        testCategory(testInput.getInputUrl(), testResult);
                    } catch (Exception e) {
                        testResult.setResult(false);
                        testResult.setReason(e.getMessage());
                    }
                    break;
                case ProductDetail:
                    try {
                        testProductDetail(testInput.getInputUrl(), testResult);
                    } catch (Exception e) {
                        testResult.setResult(false);
                        testResult.setReason(e.getMessage());
                    }
                    break;
                case ListResult:
                case SearchResult:
                    try {
                        testListResult(testInput.getInputUrl(), testResult);
                    } catch (Exception e) {
                        testResult.setResult(false);
                        testResult.setReason(e.getMessage());
                    }
                    break;
                case Notification:
                case ShopCategory:
                    try {
                        testNotification(testInput.getInputUrl(), testResult);
                    } catch (Exception e) {
                        testResult.setResult(false);
                        testResult.setReason(e.getMessage());
                    }
                    break;
            }
        }
        return testResults;
    }

    /**
     * Starts from a pass, then fails if the page is null, has no categories, or has a category
     * with an empty id or name. The loop stops at the first bad category, so only that reason is
     * kept.
     */
    private static void testCategory(String url, TestResult testResult) throws TechnicalException,
			FileNotFoundException, UnsupportedEncodingException,
			MalformedURLException {
		PageModel parsePage = parsePage(url);
        testResult.setResult(true);
        testResult.setParsedPage(parsePage);
        if (parsePage == null) {
            testResult.setReason("parsePage was null");
            testResult.setResult(false);
        } else {
            List<RefinementModel> refinements = parsePage.getCategories();
            if (refinements == null || refinements.isEmpty()) {
                testResult.setReason("categories was null or empty");
                testResult.setResult(false);
            } else {
                for (RefinementModel refinement : refinements) {
                    if (StringUtil.isEmpty(refinement.getId())) {
                        testResult.setReason("cat.id was null ");
                        testResult.setResult(false);
                        break;
                    }
                    if (StringUtil.isEmpty(refinement.getName())) {
                        testResult.setReason("refinement.id was null ");
                        testResult.setResult(false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Checks products first, then, only if they all pass, refinement groups and then sorting
     * groups. The local flag mirrors the result so that the later checks can be skipped once a
     * product has failed.
     */
    private static void testListResult(String url, TestResult testResult) throws TechnicalException,
			FileNotFoundException, UnsupportedEncodingException,
			MalformedURLException {
		PageModel parsePage = parsePage(url);
        boolean result = true;
        testResult.setResult(result);
        testResult.setParsedPage(parsePage);
        if (parsePage == null) {
            testResult.setReason("parsePage was null");
            testResult.setResult(false);
            result = false;
        } else {
            List<ProductModel> products = parsePage.getProducts();
            if (products == null || products.isEmpty()) {
                testResult.setReason("products was null or empty");
                testResult.setResult(false);
                result = false;
            } else {
                // Per product, the order is null item, title, price, thumbnail and id; the first
                // empty field found fails the whole page. For example, with three valid products
                // and a fourth without a thumbnail, the reason is "listitem.thumburl was null ".
                for (ProductModel listItem : products) {
                    if (listItem == null) {
                        testResult.setReason("listitem was null ");
                        testResult.setResult(false);
                        result = false;
                        break;
                    }
                    if (StringUtil.isEmpty(listItem.getTitle())) {
                        testResult.setReason("listitem.title was null ");
                        testResult.setResult(false);
                        result = false;
                        break;
                    }
                    String price = listItem.getOffer().getPrice();
                    if (StringUtil.isEmpty(price)){
                        testResult.setReason("listitem.price was null ");
                        testResult.setResult(false);
                        result = false;
                        break;
                    }
                    if (StringUtil.isEmpty(listItem.getThumbnailUrl())) {
                        testResult.setReason("listitem.thumburl was null ");
                        testResult.setResult(false);
                        result = false;
                        break;
                    }
                    if (StringUtil.isEmpty(listItem.getId())) {
                        testResult.setReason("listitem.id was null ");
                        testResult.setResult(false);
                        result = false;
                        break;
                    }
                }
            }
            // Within the group checks, return ends the method at the first failure. An empty
            // refinement list therefore fails the page before sorting is ever inspected.
            if (result) {
                List<CategoryModel> refinements = parsePage.getRefinements();
                if (refinements == null || refinements.isEmpty()) {
                    testResult.setReason("refinements was null or empty");
                    testResult.setResult(false);
                    return;
                } else {
                    for (CategoryModel refinementGroup : refinements) {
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
                }
                List<CategoryModel> sorting = parsePage.getSorting();
                // An empty sorting list fails without return, but no check follows, so the outcome
                // is the same.
                if (sorting == null || sorting.isEmpty()) {
                    testResult.setReason("sorting was null or empty");
                    testResult.setResult(false);
                } else {
                    for (CategoryModel sort : sorting) {
                        // Each sort group must hold at least one option, and every option needs
                        // both an id and a name.
                        if (sort.getRefinements().isEmpty()) {
                            testResult.setReason("sort was empty ");
                            testResult.setResult(false);
                            return;
                        }
                        for (RefinementModel refinement : sort.getRefinements()) {
                            if (StringUtil.isEmpty(refinement.getId())) {
                                testResult.setReason("sort.id was null ");
                                testResult.setResult(false);
                                return;
                            }
                            if (StringUtil.isEmpty(refinement.getName())) {
                                testResult.setReason("sort.id was null ");
                                testResult.setResult(false);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Notification and shop-category pages pass if they yield anything at all: the page fails only
     * when it has no product detail, no products and no categories together.
     */
    private static void testNotification(String url, TestResult testResult) throws TechnicalException,
			FileNotFoundException, UnsupportedEncodingException,
			MalformedURLException {
		PageModel parsePage = parsePage(url);
        testResult.setParsedPage(parsePage);
        testResult.setResult(true);
        if (parsePage == null) {
            testResult.setReason("parsePage was null");
            testResult.setResult(false);
        } else {
            // Assumes the product and category lists are non-null; a null list throws here and
            // test() records the exception message as the reason.
            if (parsePage.getProductDetail() == null && parsePage.getProducts().isEmpty() && parsePage.getCategories().isEmpty()) {
            	testResult.setReason("Empty campaign");
            	testResult.setResult(false);
            }
        }
    }

    /**
     * Product detail pages must carry a detail with a title, an id, a description, a rating of at
     * least zero and at least one image URL.
     */
    private static void testProductDetail(String url, TestResult testResult) throws TechnicalException,
			FileNotFoundException, UnsupportedEncodingException,
			MalformedURLException {
		PageModel parsePage = parsePage(url);
        testResult.setParsedPage(parsePage);
        testResult.setResult(true);
        if (parsePage == null) {
            testResult.setReason("parsePage was null");
            testResult.setResult(false);
        } else {
            ProductModel productDetail = parsePage.getProductDetail();
            if (productDetail == null) {
                testResult.setReason("ProductDetail was null");
                testResult.setResult(false);
            } else {
                // The else-if chain reports only the first failing check, in the order written,
                // even if several fields are missing.
                if (StringUtil.isEmpty(productDetail.getTitle())) {
                    testResult.setReason("Title was null");
                    testResult.setResult(false);
                } else if (StringUtil.isEmpty(productDetail.getId())) {
                    testResult.setReason("Id was null");
                    testResult.setResult(false);
                } else if (StringUtil.isEmpty(productDetail.getDescription())) {
                    testResult.setReason("Description was null");
                    testResult.setResult(false);
                } else if (productDetail.getRating() < 0) {
                    testResult.setReason("Subtitle was null");
                    testResult.setResult(false);
                } else if (productDetail.getImagesUrl().isEmpty()) {
                    testResult.setReason("Images were empty");
                    testResult.setResult(false);
                }
            }
        }
    }
}
