/*
 * Turns a parsed Wehkamp HTML page into a PageModel, using the CSS queries held in a WehkampMTO to
 * pick out categories, product tiles, refinement groups, sorting options, a price range filter and
 * a product detail block. The public entry point create sets the shared static clickUrl first and
 * then runs each populate step in turn, so createProduct and createProductDetail depend on create
 * having run before them. Each populate step selects elements, reads strings from them, turns
 * relative links into absolute URLs against the page URL and appends the finished models to lists
 * owned by the PageModel. Entries with no usable id or name are dropped rather than raising
 * errors.
 */
package com.torroto.shops.wehkamp.factory;

import com.torroto.jsoupselector.selector.JSoupSelector;
import com.torroto.model.AttributeGroupModel;
import com.torroto.model.CategoryModel;
import com.torroto.model.EntityModel;
import com.torroto.model.Form;
import com.torroto.model.MaxMinRefinementModel;
import com.torroto.model.OfferModel;
import com.torroto.model.PageModel;
import com.torroto.model.ProductModel;
import com.torroto.model.RefinementModel;
import com.torroto.mto.FormDataMTO;
import com.torroto.mto.FormMTO;
import com.torroto.mto.MaxMinRefinementMTO;
import com.torroto.mto.PageMTO;
import com.torroto.mto.ProductDetailMTO;
import com.torroto.mto.ProductListMTO;
import com.torroto.mto.RefinementGroupMTO;
import com.torroto.mto.RefinementMTO;
import com.torroto.mto.SpecsMTO;
import com.torroto.shops.Shop;
import com.torroto.shops.wehkamp.mto.WehkampMTO;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.FactoryUtil;
import com.torroto.utils.Log;
import com.torroto.utils.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * A factory to build a PageModel out of the Jsoup Document.
 */
public class WehkampDTOFactory {
    /**
     * Format pattern with one %s slot for the URL-encoded product link. It is set by each create
     * call and read by createProduct and createProductDetail, so it always holds the value from
     * the most recent create.
     */
    private static String clickUrl;

    /**
     * Fills the page in a fixed order: categories, products, refinement groups, sorting,
     * parameterized sorting groups, then product detail. The next-page link depends on the product
     * list already being filled, and the price filter must come after the refinement groups so it
     * can be placed in front of them.
     */
    public static PageModel create(URL pageUrl, Document document, WehkampMTO wehkamp) {
        // Must be set before populateProducts runs, because createProduct formats each basket URL
        // with this pattern.
        clickUrl = wehkamp.getClickUrl();

        PageModel pageModel = new PageModel();

        populateCategories(pageUrl, document, wehkamp.getPage().getCategories(), pageModel.getCategories());
        populateProducts(pageUrl, document, wehkamp.getPage().getProductList(), pageModel.getProducts());
        populateRefinementGroups(pageUrl, document, wehkamp.getPage().getRefinements(), pageModel.getRefinements());

        populateSorting(pageUrl, document, wehkamp.getPage().getSorting(), pageModel.getSorting());

        // Parameterized groups are appended to the same sorting list, after the single category
        // that populateSorting has just added.
        populateParameterizedRefinementGroups(pageUrl, document, wehkamp.getPage().getParameterizedSorting(), pageModel.getSorting());

        pageModel.setProductDetail(getProductDetail(pageUrl, document, wehkamp.getPage().getProductDetail()));

        // Paging data is only set when at least one product was built. A page with no products
        // keeps the PageModel defaults for next page and page size.
        if (!pageModel.getProducts().isEmpty()) {
            String nextPageLink = parseNextPage(pageUrl, document, wehkamp.getPage());
            pageModel.setNextPageUrl(nextPageLink);
            pageModel.setHasNextPage(!StringUtil.isEmpty(nextPageLink));
            pageModel.setProductsPerPage(wehkamp.getPage().getProductPerPage());
        }

        CategoryModel maxMinCategory = new CategoryModel();
        maxMinCategory.setName("Prijs");
        // The refinements MTO may be absent, so null is passed on and createMinMaxRefinement then
        // returns null.
        MaxMinRefinementModel maxMinRefinement = createMinMaxRefinement(pageUrl, document, wehkamp.getPage().getRefinements() == null ? null : wehkamp.getPage().getRefinements().getMaxMinRefinementMto());
        if (maxMinRefinement != null) {
            maxMinCategory.setMaxMinRefinement(maxMinRefinement);
            // Either branch leaves the price category first in the refinements list, ahead of
            // every group from populateRefinementGroups.
            if (pageModel.getRefinements().isEmpty()) {
                pageModel.getRefinements().add(maxMinCategory);
            } else {
                pageModel.getRefinements().add(0, maxMinCategory);
            }
        }

        return pageModel;
    }

    /**
     * Returns null when there is no form MTO, no matching element, or no URL on that element. The
     * form query runs against rootElement, not the group element, and only the first match is
     * used.
     */
    private static Form createForm(URL pageUrl, Element rootElement, Element basicElement, FormMTO formMto) {
        Form form = null;
        if (formMto == null) {
            form = null;
        } else {
            form = new Form();

            List<Element> select = JSoupSelector.selectElements(rootElement, formMto.getCssQuery());
            if (select == null || select.isEmpty() || select.get(0) == null) {
                form = null;
            } else {
                Element formElement = select.get(0);
                //Build the URL if it is not absolute
                String urlString = JSoupSelector.selectString(formElement, formMto.getUrl());
                if (StringUtil.isEmpty(urlString)) {
                    form = null;
                } else {
                    urlString = ConnectionUtils.getUrlFromRelativePath(pageUrl, urlString);

                    String strMethod = JSoupSelector.selectString(formElement, formMto.getMethod());
                    // Any method other than "post", in any case, and a missing method attribute
                    // both give GET. For example, "POST" becomes POST and "put" becomes GET.
                    Form.Method method = Form.Method.GET;
                    if (strMethod != null && "post".equals(strMethod.toLowerCase())) {
                        method = Form.Method.POST;
                    }

                    form.setMethod(method);
                    form.setUrl(urlString);

                    List<FormDataMTO> formDataMtos = formMto.getFormData();
                    // Each form-data MTO may match several elements. All named pairs are appended
                    // in MTO order, and then in document order within each MTO.
                    for (FormDataMTO formDataMto : formDataMtos) {
                        List<Form.Data> data = createFormData(pageUrl, formElement, formDataMto);
                        if (data != null && !data.isEmpty()) {
                            form.getData().addAll(data);
                        }

                    }
                }
            }

        }
        return form;
    }

    /**
     * Never returns null: with a null MTO or a null root it returns an empty list. A pair is kept
     * when its name is non-empty, even if its value is null.
     */
    private static List<Form.Data> createFormData(URL pageUrl, Element rootElement, FormDataMTO formDataMto) {
        List<Form.Data> dataObjects = new ArrayList<Form.Data>();
        if (formDataMto == null || rootElement == null) {
            //Do nothing
        } else {
            List<Element> dataElements = JSoupSelector.selectElements(rootElement, formDataMto.getCssQuery());

            if (dataElements != null) {
                for (Element dataElement : dataElements) {
                    if (dataElement != null) {

                        String name = JSoupSelector.selectString(dataElement, formDataMto.getName());
                        String value = JSoupSelector.selectString(dataElement, formDataMto.getValue());
                        if (StringUtil.isEmpty(name)) {
                            //Skip
                        } else {
                            Form.Data data = new Form.Data(name, value);
                            dataObjects.add(data);
                        }
                    }
                }
            }

        }
        return dataObjects;
    }

    /**
     * Builds the price range filter from the first element the MTO query matches. It returns null
     * when the MTO or root is missing, nothing matches, the URL template is malformed, or the
     * parsed max is not greater than the parsed min.
     */
    private static MaxMinRefinementModel createMinMaxRefinement(URL pageUrl, Element rootElement, MaxMinRefinementMTO minMaxRefinementToFactory) {
        MaxMinRefinementModel minMaxRefinement = null;
        int maxValue = 0;
        if (minMaxRefinementToFactory == null || rootElement == null) {
            minMaxRefinement = null;
        } else {
            List<Element> baseElements = JSoupSelector.selectElements(rootElement, minMaxRefinementToFactory.getCssQuery());
            if (baseElements == null || baseElements.isEmpty()) {
                minMaxRefinement = null;
            } else {
                Element baseElement = baseElements.get(0);

                minMaxRefinement = new MaxMinRefinementModel();

                String minValueStr = JSoupSelector.selectString(baseElement, minMaxRefinementToFactory.getMinValue());
                String maxValueStr = JSoupSelector.selectString(baseElement, minMaxRefinementToFactory.getMaxValue());

                int minValue = 0;
                try {

                    // The template must be an absolute URL. A MalformedURLException here makes the
                    // whole refinement null.
                    URL url = new URL(minMaxRefinementToFactory.getUrlTemplate());

                    // Merges the current page's query parameters into the template, so the filter
                    // link keeps the page's existing parameters.
                    String finalUrl = ConnectionUtils.addParamsToBaseUrl(pageUrl, url);

                    if (finalUrl!=null) {
                        // Percent signs are doubled before the placeholder token is swapped in, so
                        // the result is a String.format pattern whose only live slot is the
                        // inserted %s. For example, "a%20b&p=TABDIIIIL" becomes "a%%20b&p=%s".
                        // Reversing the two steps would double the new slot as well.
                        finalUrl = finalUrl.replaceAll("%", "%%").replaceAll("TABDIIIIL", "%s");
                    }

                    minMaxRefinement.setUrlTemplate(finalUrl);


                    try {
                        // An unparseable or missing minimum falls back to 0.
                        minValue = Integer.parseInt(minValueStr);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                        minValue = 0;
                    }

                    try {
                        maxValue = Integer.parseInt(maxValueStr);
                    } catch (NumberFormatException nfe) {
                        nfe.printStackTrace();
                        maxValue = 0;
                    }

                    // A range is kept only when it is strictly increasing. Min "10" with max "10"
                    // gives null, and an unparseable max becomes 0, which also gives null unless
                    // min is negative.
                    if (maxValue > minValue) {
                        minMaxRefinement.setMaxValue(maxValue);
                        minMaxRefinement.setMinValue(minValue);
                    } else {
                        minMaxRefinement = null;
                    }
                } catch (MalformedURLException e) {
                    minMaxRefinement = null;
                }

            }
        }

        return minMaxRefinement;
    }

    /**
     * Builds one product from a list tile. It returns null when the id selector yields nothing,
     * and populateProducts then drops that tile.
     */
    public static ProductModel createProduct(URL pageUrl, Element rootElement, ProductListMTO productMto) {
        ProductModel product = new ProductModel(Shop.WEHKAMP);

        String productUrl = JSoupSelector.selectString(rootElement, productMto.getId());
        if (StringUtil.isEmpty(productUrl)) {
            product = null;
        } else {
            // The id is stored as an absolute URL. The external URL set below keeps the raw
            // selected value instead.
            productUrl = ConnectionUtils.getUrlFromRelativePath(pageUrl, productUrl);
            product.setId(productUrl);
            product.setTitle(JSoupSelector.selectString(rootElement, productMto.getTitle()));

            try {
                // The absolute link is URL-encoded before it goes into the basket pattern. If
                // encoding throws, the unencoded link is used.
                productUrl = URLEncoder.encode(productUrl, "UTF-8");
            } catch (Exception e) {
                //Ignore
            }
            product.setAdd2BasketUrl(String.format(clickUrl, productUrl));
            OfferModel offer = new OfferModel();
            offer.setListPrice(FactoryUtil.formatPrice(JSoupSelector.selectString(rootElement, productMto.getListPrice())));
            offer.setPrice(FactoryUtil.formatPrice(JSoupSelector.selectString(rootElement, productMto.getPrice())));
            offer.setAvDescription(JSoupSelector.selectString(rootElement, productMto.getAvailability()));

            product.setOffer(offer);

            product.setExternalUrl(JSoupSelector.selectString(rootElement, productMto.getId()));

            String ratingStr = JSoupSelector.selectString(rootElement, productMto.getRating());
            float rating = 0;
            if (ratingStr != null) {
                try {
                    // The selected number is divided by 20, so "80" gives 4.0 and "90" gives 4.5.
                    // An unparseable value leaves the rating at 0.
                    rating = Float.parseFloat(ratingStr) / 20;
                } catch (NumberFormatException nfe) {
                    //Ignore
                }
            }

            List<String> thumbnailUrlElements = JSoupSelector.selectStrings(rootElement, productMto.getImageUrl());
            // Null and empty entries are skipped, so the first non-empty value becomes the
            // thumbnail. With no such value the thumbnail stays unset.
            for (String thumbnailUrlElement : thumbnailUrlElements) {
                if (StringUtil.isEmpty(thumbnailUrlElement)) {
                    //do nothing
                } else {

                    product.setThumbnailUrl(ConnectionUtils.getUrlFromRelativePath(pageUrl, thumbnailUrlElement));
                    break;
                }
            }

            product.setRating(rating);
            String stampText = JSoupSelector.selectString(rootElement, productMto.getStampText());
            // Stamp text is set only when cleanText returns non-null. The stamp URL below is
            // stored as selected and is not resolved to an absolute URL.
            stampText = FactoryUtil.cleanText(stampText);
            if (stampText != null) {
                product.setStampText(stampText);
            }
            String stampUrl = JSoupSelector.selectString(rootElement, productMto.getStampUrl());
            if (stampUrl != null) {
                product.setStampUrl(stampUrl);
            }
        }
        return product;
    }

    /**
     * Same field mapping as createProduct but with a ProductDetailMTO, and it also sets the
     * description. It has no empty-id check, so it always returns a product.
     */
    public static ProductModel createProductDetail(URL pageUrl, Element rootElement, ProductDetailMTO productMto) {
        ProductModel product = new ProductModel(Shop.WEHKAMP);

        String productUrl = JSoupSelector.selectString(rootElement, productMto.getId());

        productUrl = ConnectionUtils.getUrlFromRelativePath(pageUrl, productUrl);
        product.setId(productUrl);
        product.setTitle(JSoupSelector.selectString(rootElement, productMto.getTitle()));

        try {
            productUrl = URLEncoder.encode(productUrl, "UTF-8");
        } catch (Exception e) {
            //Ignore
        }
        product.setAdd2BasketUrl(String.format(clickUrl, productUrl));
        product.setDescription(JSoupSelector.selectString(rootElement, productMto.getDescription()));

        OfferModel offer = new OfferModel();

        offer.setListPrice(FactoryUtil.formatPrice(JSoupSelector.selectString(rootElement, productMto.getListPrice())));
        offer.setPrice(FactoryUtil.formatPrice(JSoupSelector.selectString(rootElement, productMto.getPrice())));
        offer.setAvDescription(JSoupSelector.selectString(rootElement, productMto.getAvailability()));

        product.setOffer(offer);

        product.setExternalUrl(JSoupSelector.selectString(rootElement, productMto.getId()));

        String ratingStr = JSoupSelector.selectString(rootElement, productMto.getRating());
        float rating = 0;
        if (ratingStr != null) {
            try {
                // Uses the same divide-by-20 scale as the list tiles, unlike getProductDetail,
                // which stores the parsed number unchanged.
                rating = Float.parseFloat(ratingStr) / 20;
            } catch (NumberFormatException nfe) {
                //Ignore
            }
        }

        List<String> thumbnailUrlElements = JSoupSelector.selectStrings(rootElement, productMto.getImageUrl());
        for (String thumbnailUrlElement : thumbnailUrlElements) {
            // Null and empty entries are skipped, so the first non-empty value becomes the
            // thumbnail.
            if (StringUtil.isEmpty(thumbnailUrlElement)) {
                //do nothing
            } else {

                product.setThumbnailUrl(ConnectionUtils.getUrlFromRelativePath(pageUrl, thumbnailUrlElement));
                break;
            }
        }

        product.setRating(rating);
        String stampText = JSoupSelector.selectString(rootElement, productMto.getStampText());
        stampText = FactoryUtil.cleanText(stampText);
        if (stampText != null) {
            product.setStampText(stampText);
        }
        String stampUrl = JSoupSelector.selectString(rootElement, productMto.getStampUrl());
        if (stampUrl != null) {
            product.setStampUrl(stampUrl);
        }
        return product;
    }

    /**
     * Creates a named group and fills it with two kinds of refinement: plain or form-backed ones
     * first, then parameterized ones. Returns null only when the MTO is null, and the caller
     * decides whether the group is kept.
     */
    private static CategoryModel createRefGroup(URL pageUrl, Element rootElement, Element refGroupElement,
                                                RefinementGroupMTO refGroupMto, Form sortingForm) {
        CategoryModel categoryModel = null;
        if (refGroupMto == null) {
            categoryModel = null;
        } else {
            categoryModel = new CategoryModel();

            String id = JSoupSelector.selectString(refGroupElement, refGroupMto.getId());
            List<RefinementModel> refinements = categoryModel.getRefinements();

            categoryModel.setId(id);
            // Tags are stripped before the text is cleaned. populateRefinementGroups later rejects
            // a group whose resulting name is empty.
            categoryModel.setName(FactoryUtil.cleanText(FactoryUtil.removeHtmlTags(JSoupSelector.selectString(refGroupElement, refGroupMto.getName()))));

            populateRefinements(pageUrl, refGroupElement, refGroupMto.getRefinement(), sortingForm, refinements);

            populateParameterizedRefinement(pageUrl, refGroupElement, refGroupMto.getParameterizedRefinement(), refinements);
        }
        return categoryModel;
    }

    /**
     * Builds the product detail from the first element the detail query matches. It returns null
     * when there is no MTO or no match. The id is the page URL itself, not a selected value.
     */
    private static ProductModel getProductDetail(URL pageUrl, Document document, ProductDetailMTO detailMTO) {
        ProductModel productModel = null;
        if (detailMTO == null) {
            productModel = null;
        } else {
            productModel = new ProductModel(Shop.WEHKAMP);
            List<Element> elements = JSoupSelector.selectElements(document, detailMTO.getCssQuery());
            if (elements == null || elements.isEmpty()) {
                productModel = null;
            } else {
                Element element = elements.get(0);

                String id = pageUrl.toString();
                String articleNumber = null;
                if (id != null) {
                    Map<String, String> params = ConnectionUtils.getQueryParams(pageUrl);
                    if (params != null) {
                        // The article number comes only from the page URL's "ArtikelNummer" query
                        // parameter and stays null when that parameter is absent.
                        articleNumber = params.get("ArtikelNummer");
                    }
                }

                String title = JSoupSelector.selectString(element, detailMTO.getTitle());
                String listPrice = JSoupSelector.selectString(element, detailMTO.getListPrice());
                listPrice = FactoryUtil.formatPrice(listPrice);
                String price = JSoupSelector.selectString(element, detailMTO.getPrice());

                String availability = JSoupSelector.selectString(element, detailMTO.getAvailability());
                price = FactoryUtil.formatPrice(price);

                String description = JSoupSelector.selectString(element, detailMTO.getDescription());
                if (description == null) {

                } else {
                    // Everything before the first "<h4>" is dropped, so "intro<h4>Specs" becomes
                    // "<h4>Specs". A description without "<h4>" is kept whole.
                    int startIndex = description.indexOf("<h4>");
                    if (startIndex != -1) {
                        description = description.substring(startIndex);
                    }
                }

                List<String> imageUrlString = JSoupSelector.selectStrings(element, detailMTO.getImageUrl());
                List<String> imagesUrl = new ArrayList<String>();
                // Every non-empty image is resolved to an absolute URL and kept in document order.
                // The first one also becomes the thumbnail.
                for (String thumbnail : imageUrlString) {
                    if (!StringUtil.isEmpty(thumbnail)) {
                        thumbnail = ConnectionUtils.getUrlFromRelativePath(pageUrl, thumbnail);
                        imagesUrl.add(thumbnail);
                    }
                }
                String thumbnailUrl = (imagesUrl == null || imagesUrl.isEmpty()) ? null : imagesUrl.get(0);

                productModel.setId(id);
                productModel.setExternalUrl(pageUrl.toExternalForm());
                productModel.setArticleNumber(articleNumber);
                productModel.setThumbnailUrl(thumbnailUrl);
                productModel.getImagesUrl().addAll(imagesUrl);
                productModel.setTitle(title);

                OfferModel offer = new OfferModel();
                // Prices are formatted first and then stripped of HTML tags before they go into
                // the offer.
                offer.setListPrice(FactoryUtil.removeHtmlTags(listPrice));
                offer.setPrice(FactoryUtil.removeHtmlTags(price));
                offer.setAvDescription(FactoryUtil.removeHtmlTags(availability));

                productModel.setOffer(offer);

                // The rating is selected from the whole document rather than the detail element. A
                // comma decimal is accepted, so "4,5" becomes 4.5, and no scaling is applied.
                String ratingStr = JSoupSelector.selectString(document, detailMTO.getRating());
                float rating = 0;
                if (ratingStr != null) {
                    try {
                        rating += Float.parseFloat(ratingStr.replace(",", "."));
                    } catch (NumberFormatException nfe) {
                        //Ignore
                    }
                }

                productModel.setRating(rating);
                productModel.setDescription(description);

                AttributeGroupModel maingroup = new AttributeGroupModel();
                populateSpecs(pageUrl, element, detailMTO.getSpecs(), maingroup.getAttributes());

                if (maingroup.getAttributes() != null) {
                    // Matches the attribute name "EAN" in any case. If several attributes match,
                    // the last one wins.
                    for (EntityModel attributeModel : maingroup.getAttributes()) {
                        if ("EAN".equalsIgnoreCase(attributeModel.getName())) {
                            productModel.setEan(attributeModel.getValue());
                        }
                    }
                }

                // The spec group is inserted at index 0, so it comes before any attribute groups
                // the ProductModel already holds.
                productModel.getAttributesGroups().add(0, maingroup);
            }
        }
        return productModel;
    }

    /**
     * Resolves the next-page link against the current page URL. The caller treats an empty result
     * as "no next page".
     */
    public static String parseNextPage(URL pageUrl, Document document, PageMTO wehkamp) {
        String urlString = JSoupSelector.selectString(document, wehkamp.getNextPage());

        return ConnectionUtils.getUrlFromRelativePath(pageUrl, urlString);
    }

    /**
     * Each matched element becomes one category link only if both id and name are non-empty. The
     * id is stored as an absolute URL, and the selected flag is kept as the raw selected string.
     */
    private static void populateCategories(URL pageUrl, Element rootElement, RefinementMTO categoriesTO, List<RefinementModel> categoryModels) {
        if (categoriesTO != null) {
            List<Element> nestedCategories = JSoupSelector.selectElements(rootElement, categoriesTO.getCssQuery());
            for (Element categoryElement : nestedCategories) {
                RefinementModel categoryModel = new RefinementModel();
                String id = JSoupSelector.selectString(categoryElement, categoriesTO.getId());
                String name = JSoupSelector.selectString(categoryElement, categoriesTO.getName());
                if (StringUtil.isEmpty(id) || StringUtil.isEmpty(name)) {
                    //Do nothing
                } else {
                    id = ConnectionUtils.getUrlFromRelativePath(pageUrl, id);
                    categoryModel.setId(id);
                    categoryModel.setName(name);
                    categoryModel.setSelected(JSoupSelector.selectString(categoryElement, categoriesTO.getIsSelected()));
                    categoryModels.add(categoryModel);
                }
            }
        }
    }

    /**
     * Each refinement id is resolved, parsed as a URL and merged with the current page's query
     * parameters, so the link keeps the active filters. A failure while building one entry is
     * logged and only that entry is skipped.
     */
    private static void populateParameterizedRefinement(URL pageUrl, Element rootElement, RefinementMTO refinementMto,
                                                        List<RefinementModel> refinementModels) {
        if (refinementMto != null) {
            List<Element> nestedCategories = JSoupSelector.selectElements(rootElement, refinementMto.getCssQuery());
            if (nestedCategories != null) {
                for (Element refinementElement : nestedCategories) {
                    RefinementModel refinementModel = new RefinementModel();

                    String id = JSoupSelector.selectString(refinementElement, refinementMto.getId());
                    String name = JSoupSelector.selectString(refinementElement, refinementMto.getName());
                    String selected = JSoupSelector.selectString(refinementElement, refinementMto.getIsSelected());

                    // Empty checks run after cleaning and tag removal, so a name made only of
                    // markup counts as missing.
                    name = FactoryUtil.removeHtmlTags(FactoryUtil.cleanText(name));

                    if (com.torroto.utils.StringUtil.isEmpty(id) || com.torroto.utils.StringUtil.isEmpty(name)) {
                        //Do nothing
                    } else {
                        try {

                            id = ConnectionUtils.getUrlFromRelativePath(pageUrl, id);

                            URL urlId = new URL(id);

                            // The merged URL becomes the refinement id. The raw link from the page
                            // is not kept.
                            String finalUrl = ConnectionUtils.addParamsToBaseUrl(pageUrl, urlId);
                            refinementModel.setId(finalUrl);

                            name = FactoryUtil.cleanText(name);

                            refinementModel.setSelected(selected);
                            refinementModel.setName(name);
                            refinementModel.setSelected(JSoupSelector.selectString(refinementElement, refinementMto.getIsSelected()));
                            refinementModels.add(refinementModel);
                        } catch (Exception e) {
                            Log.e(Shop.WEHKAMP.name(), e.getMessage(), e);
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike populateRefinementGroups, no form is built here. A group is kept only when its
     * cleaned name is non-empty and at least one parameterized refinement was added.
     */
    private static void populateParameterizedRefinementGroups(URL pageUrl, Element rootElement, RefinementGroupMTO refinementGroupMto,
                                                              List<CategoryModel> refinementGroupModels) {
        if (refinementGroupMto != null) {
            List<Element> refGroupElements = JSoupSelector.selectElements(rootElement, refinementGroupMto.getCssQuery());
            for (Element refGroupElement : refGroupElements) {
                CategoryModel refGroupModel = new CategoryModel();

                refGroupModel.setId(JSoupSelector.selectString(refGroupElement, refinementGroupMto.getId()));
                refGroupModel.setName(FactoryUtil.cleanText(FactoryUtil.removeHtmlTags(JSoupSelector.selectString(refGroupElement, refinementGroupMto.getName()))));
                populateParameterizedRefinement(pageUrl, refGroupElement, refinementGroupMto.getRefinement(), refGroupModel.getRefinements());
                if (refGroupModel != null && !StringUtil.isEmpty(refGroupModel.getName()) && refGroupModel.getRefinements() != null && !refGroupModel.getRefinements().isEmpty()) {
                    refinementGroupModels.add(refGroupModel);
                }
            }
        }
    }

    /**
     * The product list MTO is used without a null check. Tiles for which createProduct returns
     * null are dropped, so the list can be shorter than the number of matched elements.
     */
    private static void populateProducts(URL pageUrl, Document document, ProductListMTO productsTO, List<ProductModel> productModels) {
        List<Element> productElements = JSoupSelector.selectElements(document, productsTO.getCssQuery());
        for (Element productElement : productElements) {
            ProductModel productModel = createProduct(pageUrl, productElement, productsTO);
            if (productModel != null) {
                productModels.add(productModel);
            }
        }
    }

    /**
     * For each matched group a form is built from the refinement's form MTO and handed to
     * createRefGroup. The group is added only when it has a non-empty name and at least one
     * refinement.
     */
    private static void populateRefinementGroups(URL pageUrl, Element rootElement, RefinementGroupMTO refinementGroupMto,
                                                 List<CategoryModel> refinementGroupModels) {
        if (refinementGroupMto != null) {
            List<Element> refGroupElements = JSoupSelector.selectElements(rootElement, refinementGroupMto.getCssQuery());
            for (Element refGroupElement : refGroupElements) {
                Form sortingForm = createForm(pageUrl, rootElement, refGroupElement, refinementGroupMto.getRefinement().getForm());
                CategoryModel refGroupModel = createRefGroup(pageUrl, rootElement, refGroupElement, refinementGroupMto, sortingForm);

                if (refGroupModel != null && !StringUtil.isEmpty(refGroupModel.getName()) && refGroupModel.getRefinements() != null && !refGroupModel.getRefinements().isEmpty()) {
                    refinementGroupModels.add(refGroupModel);
                }
            }

        }
    }

    /**
     * A refinement needs a non-blank name and either an id or a form. With an id, the id is
     * resolved to a URL. With no id, a form and a non-empty value are required, and the value
     * becomes the id with the form attached. For example, id "" plus value "red" plus a form gives
     * a form-backed refinement with id "red".
     */
    private static void populateRefinements(URL pageUrl, Element rootElement, RefinementMTO refinementMTO, Form sortingForm, List<RefinementModel> refinements) {
        if (refinementMTO != null) {
            List<Element> refElements = JSoupSelector.selectElements(rootElement, refinementMTO.getCssQuery());
            for (Element refElement : refElements) {
                String id = JSoupSelector.selectString(refElement, refinementMTO.getId());
                String value = JSoupSelector.selectString(refElement, refinementMTO.getValue());

                String name = null;
                name = JSoupSelector.selectString(refElement, refinementMTO.getName());
                if (name == null || StringUtil.isEmpty(name.trim())) {
                    //Skip...
                } else {
                    name = FactoryUtil.cleanText(FactoryUtil.removeHtmlTags(name));
                    if (StringUtil.isEmpty(id) && (sortingForm == null)) {
                        //do nothing
                    } else {
                        RefinementModel refinementModel = new RefinementModel();
                        if (id == null || "".equals(id)) {
                            if (sortingForm == null || StringUtil.isEmpty(value)) {
                                // No id, and either no form or no value: there is nothing to
                                // submit, so this element is skipped.
                                continue;
                            } else {
                                refinementModel.setForm(sortingForm);
                                refinementModel.setId(value);
                            }
                        } else {
                            refinementModel.setId(ConnectionUtils.getUrlFromRelativePath(pageUrl, id));
                        }
                        refinementModel.setSelected(JSoupSelector.selectString(refElement, refinementMTO.getIsSelected()));

                        refinementModel.setName(name);

                        refinements.add(refinementModel);
                    }
                }
            }
        }
    }

    /**
     * Used for sorting. It applies the same rules as populateCategories: both id and name are
     * required, and the id is resolved to an absolute URL.
     */
    private static void populateRefinements(URL pageUrl, Element rootElement, RefinementMTO categoriesTO, List<RefinementModel> categoryModels) {
        if (categoriesTO != null) {
            List<Element> nestedCategories = JSoupSelector.selectElements(rootElement, categoriesTO.getCssQuery());
            for (Element categoryElement : nestedCategories) {
                RefinementModel categoryModel = new RefinementModel();
                String id = JSoupSelector.selectString(categoryElement, categoriesTO.getId());
                String name = JSoupSelector.selectString(categoryElement, categoriesTO.getName());

                if (StringUtil.isEmpty(id) || StringUtil.isEmpty(name)) {
                    //Do nothing
                } else {

                    id = ConnectionUtils.getUrlFromRelativePath(pageUrl, id);
                    categoryModel.setId(id);
                    categoryModel.setName(name);
                    categoryModel.setSelected(JSoupSelector.selectString(categoryElement, categoriesTO.getIsSelected()));
                    categoryModels.add(categoryModel);
                }
            }
        }
    }

    /**
     * Adds one unnamed category before filling it, so the sorting list gets that category even
     * when no sort option is found.
     */
    public static void populateSorting(URL pageUrl, Document document, RefinementMTO sortingMTO, List<CategoryModel> sorting) {
        if (sortingMTO != null && document != null) {
            CategoryModel sortingCategoryModel = new CategoryModel();
            sorting.add(sortingCategoryModel);
            populateRefinements(pageUrl, document, sortingMTO, sortingCategoryModel.getRefinements());
        }
    }

    /**
     * Every matched spec element becomes an attribute with no filtering. The selected key serves
     * as both name and key, and the value may be null.
     */
    private static void populateSpecs(URL pageUrl, Element rootElement, SpecsMTO specsMTO, List<EntityModel> atributes) {
        if (specsMTO != null) {
            List<Element> specsElements = JSoupSelector.selectElements(rootElement, specsMTO.getCssQuery());

            if (specsElements != null) {
                for (Element specElement : specsElements) {
                    EntityModel atribute = new EntityModel();
                    String desc = JSoupSelector.selectString(specElement, specsMTO.getKey());

                    atribute.setValue(JSoupSelector.selectString(specElement, specsMTO.getValue()));

                    atribute.setName(desc);
                    atribute.setKey(desc);

                    atributes.add(atribute);
                }
            }
        }
    }

}
