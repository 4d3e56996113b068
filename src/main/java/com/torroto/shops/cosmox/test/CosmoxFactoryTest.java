package com.torroto.shops.cosmox.test;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torroto.diagnose.TestInput;
import com.torroto.diagnose.TestResult;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.CategoryModel;
import com.torroto.model.PageModel;
import com.torroto.model.ProductModel;
import com.torroto.model.RefinementModel;
import com.torroto.shops.cosmox.factory.CosmoxDTOFactory;
import com.torroto.shops.cosmox.mto.CosmoxMTO;
import com.torroto.shops.cosmox.mto.CosmoxMTOGenerator;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.IOUtil;
import com.torroto.utils.Log;
import com.torroto.utils.StringUtil;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class CosmoxFactoryTest {
    private static String BASE_URL = "http://www.shopapps.example/cosmox/";

    public static void main(String[] args) {
        // Reads one line per round until the input is exactly "exit" or ends. A TechnicalException from
        // one input is printed and the prompt comes back.
        Scanner scanner = new Scanner(new InputStreamReader(System.in));
        while (true) {
            try {
                System.out.print("Enter command/URL>: ");
                // When standard input has no more lines, the input is treated as "exit", so piped
                // input ends the loop instead of throwing NoSuchElementException from nextLine.
                String input = scanner.hasNextLine() ? scanner.nextLine() : "exit";
                if ("exit".equals(input)) {
                    System.out.println("bye");
                    break;
                }
                // The title is empty, so the separator line printed around the JSON is made only
                // of '=' characters.
                printJSON("", input, parsePage(input));
            } catch (TechnicalException e) {
                e.printStackTrace();
            }
        }
    }


    private static PageModel parsePage(String urlShop) throws TechnicalException {
        try {
            CosmoxMTO mto = CosmoxMTOGenerator.mto;
            URL url;
            String htmlDoc;
            if (urlShop.startsWith("file://")) {
                htmlDoc = IOUtil.readFromFile("eci.html");
                url = new URL("http://eci.nl");
            } else {
                url = new URL(urlShop);
                // Live pages are fetched with the user agent that the MTO supplies.
                htmlDoc = ConnectionUtils.doGet(url, mto.getUserAgent());
            }

            final Document doc = Jsoup.parse(htmlDoc);
            PageModel parsedPage = CosmoxDTOFactory.getInstance().create(url, doc, CosmoxMTOGenerator.mto);

            if (parsedPage != null && parsedPage.getCategories() != null && !parsedPage.getCategories().isEmpty()) {
            }

            return parsedPage;

        } catch (Exception e) {
            Log.e("ZALANDO", e.getMessage(), e);
            throw new TechnicalException("Er is iets fout gegaan bij het ophalen van producten");
        }

    }

    private static void printJSON(String title, String input, Object p) {
        // With title "" the separator is 12 plus 17 '=' characters, so 29 in all; the loop below
        // prints a closing rule of the same length.
        String sep = "============" + title + "=================";
        System.out.println(sep);
        System.out.println(input);
        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        String json = gson.toJson(p);
        System.out.println(json);
        System.out.println();
        for (int i = 0; i < sep.length(); i++) {
            System.out.print("=");
        }
        System.out.println();
    }


    /**
     * Overwrites the http.agent system property, then runs the checks listed in the Cosmox MTO's
     * own test inputs.
     */
    public static List<TestResult> test() {
        System.setProperty("http.agent", "");
        return test(CosmoxMTOGenerator.mto.getTestInput());
    }

    /**
     * Produces one TestResult per input, in input order. Each result is added before its check
     * runs, so an exception still leaves an entry. Any exception from a checker, including a
     * NullPointerException from a model getter, marks the result false with the exception message
     * as the reason. Types not listed in the switch keep the outcome that TestResult gets from its
     * constructor.
     */
    public static List<TestResult> test(List<TestInput> testInputs) {
        List<TestResult> results = new ArrayList<TestResult>();
        for (TestInput testInput : testInputs) {
            TestResult testResult = new TestResult(testInput.getType(), testInput.getInputUrl());
            results.add(testResult);
            switch (testInput.getType()) {

                case ProductDetail: {
                    try {
                        testProductDetail(testInput.getInputUrl(), testResult);
                    } catch (Exception ex) {
                        testResult.setResult(false);
                        testResult.setReason(ex.getMessage());
                    }
                    break;
                }
                // ShopCategory inputs fall through and are checked the same way as notifications.
                case ShopCategory:
                case Notification:{
                    try {
                        testNotification(testInput.getInputUrl(), testResult);
                    } catch (Exception ex) {
                        testResult.setResult(false);
                        testResult.setReason(ex.getMessage());
                    }
                    break;
                }
                // Search results and list results share the same product and refinement checks.
                case SearchResult:
                case ListResult: {
                    try {
                        testListResult(testInput.getInputUrl(), testResult);
                    } catch (Exception ex) {
                        testResult.setResult(false);
                        testResult.setReason(ex.getMessage());
                    }
                    break;
                }
            }

        }

        return results;
    }

    /**
     * Sets the result to true first, and each check turns it false, sets a reason and returns, so
     * the reason names only the first failing check. Every product must have a title, price,
     * thumbnail URL and id, in that order, and at least one refinement group must exist. Unlike
     * testNotification, this checker does not store the parsed page on the result.
     */
    private static void testListResult (String listResultUrl, TestResult testResult) throws TechnicalException{
        PageModel parsedPage = parsePage(listResultUrl);
        testResult.setResult(true);
        if (parsedPage == null) {
            testResult.setReason("parsePage was null");
            testResult.setResult(false);
            return;
        }
        List<ProductModel> products = parsedPage.getProducts();
        if (products == null || products.isEmpty()){
            testResult.setReason("products was null or empty");
            testResult.setResult(false);
            return;
        }
        for (ProductModel product : products) {
            if (product == null){
                testResult.setReason("listitem was null ");
                testResult.setResult(false);
                return;
            }
            if (StringUtil.isEmpty(product.getTitle())){
                testResult.setReason("listitem.title was null ");
                testResult.setResult(false);
                return;
            }
            // getOffer() is used without a null check, so a product without an offer throws, and
            // test() records that exception's message.
            if(StringUtil.isEmpty(product.getOffer().getPrice())){
                testResult.setReason("listitem.price was null ");
                testResult.setResult(false);
                return;
            }
            if (StringUtil.isEmpty(product.getThumbnailUrl())){
                testResult.setReason("listitem.thumburl was null ");
                testResult.setResult(false);
                return;
            }
            if (StringUtil.isEmpty(product.getId())){
                testResult.setReason("listitem.id was null ");
                testResult.setResult(false);
                return;
            }
        }
        // Refinement groups are required on a list page, so an empty list fails the check even
        // when every product passed.
        List<CategoryModel> refinementGroups = parsedPage.getRefinements();
        if (refinementGroups == null || refinementGroups.isEmpty()){
            testResult.setReason("refinements was null or empty");
            testResult.setResult(false);
            return;
        }
        for (CategoryModel refinementGroup : refinementGroups) {
            if (StringUtil.isEmpty(refinementGroup.getName())){
                testResult.setReason("refinementgroup.id was null ");
                testResult.setResult(false);
                return;
            }
            // The group's refinement list is iterated directly; a null list throws, and test()
            // records the exception.
            for (RefinementModel refinement : refinementGroup.getRefinements()){
                if (StringUtil.isEmpty(refinement.getId())){
                    testResult.setReason("refinement.id was null ");
                    testResult.setResult(false);
                    return;
                }
                if (StringUtil.isEmpty(refinement.getName())){
                    testResult.setReason("refinement.id was null ");
                    testResult.setResult(false);
                    return;
                }
            }
        }
    }

    /**
     * Stores the parsed page on the result before any check, so a failing result still carries the
     * page. The check passes when the page has at least one of: a product detail, products or
     * categories.
     */
    private static void testNotification(String notificationUrl, TestResult testResult) throws TechnicalException {
        PageModel parsedPage = parsePage(notificationUrl);
        testResult.setParsedPage(parsedPage);
        testResult.setResult(true);
        if (parsedPage == null) {
            testResult.setReason("parsePage was null");
            testResult.setResult(false);
            return;
        }
        // getProducts and getCategories are assumed non-null here; a null list throws, and test()
        // turns that into a failed result.
        if (parsedPage.getProductDetail() == null && parsedPage.getProducts().isEmpty() && parsedPage.getCategories().isEmpty()){
            testResult.setReason("Empty campaign");
            testResult.setResult(false);
            return;
        }
    }

    /**
     * Checks the product detail's title, id, description and images in that order, and stops at
     * the first one that fails.
     */
    private static void testProductDetail(String productDetailUrl, TestResult testResult) throws TechnicalException {
        PageModel parsedPage = parsePage(productDetailUrl);
        testResult.setResult(true);
        if (parsedPage == null) {
            testResult.setReason("parsePage was null");
            testResult.setResult(false);
            return;
        }
        ProductModel productDetail = parsedPage.getProductDetail();
        if (productDetail == null) {
            testResult.setReason("ProductDetail was null");
            testResult.setResult(false);
            return;
        }
        if (StringUtil.isEmpty(productDetail.getTitle())) {
            testResult.setReason("Title was null");
            testResult.setResult(false);
            return;
        }
        if (StringUtil.isEmpty(productDetail.getId())) {
            testResult.setReason("Id was null");
            testResult.setResult(false);
            return;
        }
        if (StringUtil.isEmpty(productDetail.getDescription())) {
            testResult.setReason("Description was null");
            testResult.setResult(false);
            return;
        }
        // getImagesUrl is assumed non-null; only an empty list is reported as "Images were empty".
        if (productDetail.getImagesUrl().isEmpty()) {
            testResult.setReason("Images were empty");
            testResult.setResult(false);
            return;
        }

    }
}
