/*
 * Runs manual and automated checks of the shop's scraping configuration. main reads URLs from
 * standard input, parses each page and prints the resulting PageModel as pretty JSON. test() feeds
 * the configuration's own TestInput list to test(List), which sends each input, by its type, to a
 * checker. Each checker parses the page, validates the required fields and records one pass or
 * fail, with a reason, in a TestResult. Every path goes through parsePage, which fetches the page
 * with the configured user agent and hands the jsoup document to the DTO factory.
 */
package com.torroto.shops.euroflorist.test;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torroto.diagnose.TestInput;
import com.torroto.diagnose.TestResult;
import com.torroto.exceptions.TechnicalException;
import com.torroto.model.CategoryModel;
import com.torroto.model.PageModel;
import com.torroto.model.ProductModel;
import com.torroto.model.RefinementModel;
import com.torroto.shops.euroflorist.factory.EuroFloristDTOFactory;
import com.torroto.shops.euroflorist.mto.EuroFloristMTO;
import com.torroto.shops.euroflorist.mto.EuroFloristMTOGenerator;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.Log;
import com.torroto.utils.StringUtil;

import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class EuroFloristFactoryTest {

    /**
     * Base of the remote location that loadMto fetches from.
     */
    private static String BASE_URL = "http://www.apps-host.example/euroflorist/";

    /**
     * Fetches the configuration as text, strips one pair of surrounding double quotes if present,
     * undoes Java-style escapes and parses the rest with Gson. For example, a quoted body holding
     * {\"prio\":5} loses its outer quotes and then unescapes to {"prio":5}. A null body passes
     * through unescapeJava and fromJson as null.
     */
    private static EuroFloristMTO loadMto() throws TechnicalException, MalformedURLException {
        Gson gs = new Gson();
        String fromURL = BASE_URL + "mto.php?deWinkel-security=YOUR_SECURITY_TOKEN";
        String result = ConnectionUtils.doGet(new URL(fromURL));

        if (result != null && result.startsWith("\"") && result.endsWith("\""))
            result = result.substring(1, result.length() - 1);

        result = StringEscapeUtils.unescapeJava(result);

        return gs.fromJson(result, EuroFloristMTO.class);
    }

    public static void main(String[] args) {
        // Runs until "exit" or the end of input. parsePage wraps every failure in TechnicalException, so a bad URL or
        // page only prints a trace and prompts again.
        Scanner s = new Scanner(new InputStreamReader(System.in));
        while (true) {
            try {
                System.out.print("Enter command/URL>: ");
                // At end of input the command becomes exit, so piping in a file of URLs ends the
                // loop.
                String command = s.hasNextLine() ? s.nextLine() : "exit";
                if ("exit".equals(command)) {
                    System.out.println("bye");
                    break;
                }

                PageModel page = parsePage(command);
                // The prefix is empty, so the banner is just 24 equals signs.
                printJSON("", command, page);

            } catch (TechnicalException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any failure, from a malformed URL to a fetch or factory error, is logged with its own
     * message and rethrown as a TechnicalException with a fixed message, so callers only ever see
     * that fixed text. A null page from the factory is returned unchanged, which is why each
     * checker tests for null.
     */
    private static PageModel parsePage(String url) throws TechnicalException {
        PageModel page = null;
        try {
            // Uses the in-process configuration from the generator's static field, not a fetched
            // copy.
            EuroFloristMTO mto = EuroFloristMTOGenerator.mto;

            URL inputUrl = new URL(url);
            // The request is sent with the configured user agent.
            String body = ConnectionUtils.doGet(inputUrl, mto.getUserAgent());

            Document doc = Jsoup.parse(body);

            page = EuroFloristDTOFactory.getInstance().create(inputUrl, doc, mto);

            if (page != null && page.getCategories() != null) {
                page.getCategories().isEmpty();
            }

        } catch (Exception e) {
            Log.e("Euroflorist", e.getMessage(), e);
            throw new TechnicalException("Er is iets fout gegaan bij het ophalen van producten");
        }

        return page;
    }

    /**
     * Prints a banner made of 12 equals signs, the prefix and 12 more, then the command, the
     * pretty JSON, and a closing rule as long as the banner. With the prefix ab, for example, the
     * banner is 26 characters wide.
     */
    private static void printJSON(String prefix, String command, Object object) {
        int amount = 12;

        String part1 = "";
        for (int i = 0; i < amount; i++)
            part1 += "=";

        String sString = part1 + prefix + part1;
        System.out.println(sString);
        System.out.println(command);
        Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
        String json = gson.toJson(object);
        System.out.println(json);
        System.out.println();
        for (int i = 0; i < sString.length(); i++)
            System.out.print("=");
        System.out.println();
    }

    public static List<TestResult> test() {
        // This changes a JVM-wide system property, and the change lasts for the rest of the
        // process, not only for this run.
        System.setProperty("http.agent", "");

        EuroFloristMTO mto = EuroFloristMTOGenerator.mto;

        return test(mto.getTestInput());
    }

    /**
     * Each input gets exactly one TestResult, added to the list before its check runs, so failed
     * inputs still appear in input order. A checker's exception is caught for that input alone and
     * recorded as false with the exception message, so one bad URL never stops the rest. A type
     * without a case leaves its result as constructed.
     */
    public static List<TestResult> test(List<TestInput> testInput) {
        List<TestResult> results = new ArrayList<>();

        for (TestInput ti : testInput) {
            TestResult result = new TestResult(ti.getType(), ti.getInputUrl());
            results.add(result);

            switch (ti.getType()) {
                case ProductDetail:
                    try {
                        testProductDetail(ti.getInputUrl(), result);
                    } catch (Exception e) {
                        result.setResult(false);
                        result.setReason(e.getMessage());
                    }
                    break;
                case ListResult:
                case SearchResult:
                    try {
                        testListResult(ti.getInputUrl(), result);
                    } catch (Exception e) {
                        result.setResult(false);
                        result.setReason(e.getMessage());
                    }
                    break;
                // ShopCategory inputs fall through to the same lenient check as notifications.
                case ShopCategory:
                case Notification:
                    try {
                        testNotification(ti.getInputUrl(), result);
                    } catch (Exception e) {
                        result.setResult(false);
                        result.setReason(e.getMessage());
                    }
                    break;
                default:
            }

        }

        return results;
    }

    /**
     * Marks the result true first, then at the first failed check sets it to false with a reason
     * and returns, so only one reason is ever recorded. The checks run in this order: the page, a
     * non-empty product list, each product's title, price, thumbnail and id, then a non-empty list
     * of refinement groups, each with a name and each refinement with an id and a name.
     */
    private static void testListResult(String inputUrl, TestResult result) throws TechnicalException {
        PageModel page = parsePage(inputUrl);
        result.setResult(true);
        if (page == null) {
            result.setReason("parsePage was null");
            result.setResult(false);
            return;
        }

        List<ProductModel> products = page.getProducts();

        if (products == null || products.isEmpty()) {
            result.setReason("products was null or empty");
            result.setResult(false);
            return;
        }

        for (ProductModel p : products) {

            if (p == null) {
                result.setReason("listitem was null ");
                result.setResult(false);
                return;

            }

            if (StringUtil.isEmpty(p.getTitle())) {
                result.setReason("listitem.title was null ");
                result.setResult(false);
                return;

            }

            // A product without an offer throws NullPointerException here, and test() records that
            // as a failure with the exception's message.
            if (StringUtil.isEmpty(p.getOffer().getPrice())) {
                result.setReason("listitem.price was null ");
                result.setResult(false);
                return;

            }

            if (StringUtil.isEmpty(p.getThumbnailUrl())) {
                result.setReason("listitem.thumburl was null ");
                result.setResult(false);
                return;

            }

            if (StringUtil.isEmpty(p.getId())) {
                result.setReason("listitem.id was null ");
                result.setResult(false);
                return;

            }
        }


        List<CategoryModel> refinements = page.getRefinements();

        if (refinements == null || refinements.isEmpty()) {
            result.setReason("refinements was null or empty");
            result.setResult(false);
            return;
        }

        for (CategoryModel rg : refinements) {
            if (StringUtil.isEmpty(rg.getName())) {
                result.setReason("refinementgroup.id was null ");
                result.setResult(false);
                return;
            }

            for (RefinementModel r : rg.getRefinements()) {
                if (StringUtil.isEmpty(r.getId())) {
                    result.setReason("refinement.id was null ");
                    result.setResult(false);
                    return;
                }

                if (StringUtil.isEmpty(r.getName())) {
                    result.setReason("refinement.id was null ");
                    result.setResult(false);
                    return;
                }
            }
        }

    }

    /**
     * A lenient check: the page fails only when it is null, or when it has no product detail, no
     * products and no categories all at once. The parsed page is stored on the result either way,
     * even when it is null.
     */
    private static void testNotification(String inputUrl, TestResult result) throws TechnicalException {
        PageModel page = parsePage(inputUrl);
        result.setParsedPage(page);
        result.setResult(true);
        if (page == null) {
            result.setReason("parsePage was null");
            result.setResult(false);
            return;
        }

        if (page.getProductDetail() == null && page.getProducts().isEmpty() && page.getCategories().isEmpty()) {
            result.setReason("Empty campaign");
            result.setResult(false);
            return;
        }
    }

    /**
     * Requires a product detail with a non-empty title, id and description and at least one image
     * URL. They are checked in that order, and only the first failure is recorded.
     */
    private static void testProductDetail(String inputUrl, TestResult result) throws TechnicalException {
        PageModel page = parsePage(inputUrl);
        result.setResult(true);
        if (page == null) {
            result.setReason("parsePage was null");
            result.setResult(false);
            return;
        }

        ProductModel pd = page.getProductDetail();
        if (pd == null) {
            result.setReason("ProductDetail was null");
            result.setResult(false);
            return;
        }

        if (StringUtil.isEmpty(pd.getTitle())) {
            result.setReason("Title was null");
            result.setResult(false);
            return;
        }

        if (StringUtil.isEmpty(pd.getId())) {
            result.setReason("Id was null");
            result.setResult(false);
            return;
        }

        if (StringUtil.isEmpty(pd.getDescription())) {
            result.setReason("Description was null");
            result.setResult(false);
            return;
        }

        if (pd.getImagesUrl().isEmpty()) {
            result.setReason("Images were empty");
            result.setResult(false);
            return;
        }
    }
}
