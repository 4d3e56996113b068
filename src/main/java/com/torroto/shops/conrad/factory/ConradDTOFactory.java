/*
 * Turns a fetched Conrad HTML page into a PageModel, using the selector rules held in a ConradMTO.
 * create runs a fixed chain of extraction steps, for categories, products, refinement groups,
 * product detail and sorting, and each step fills its own part of a fresh PageModel. After those
 * steps, create looks for a next-page link, but only when products were found. Article numbers are
 * parsed out of product URLs with two regular expressions, and ratings are scaled down from an
 * integer string. One shared instance is built at class load, and create also stores the shop's
 * click URL in a static field that all callers share.
 */
package com.torroto.shops.conrad.factory;

import com.torroto.factory.DTOFactory;
import com.torroto.jsoupselector.selector.JSoupSelector;
import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.model.PageModel;
import com.torroto.model.RefinementModel;
import com.torroto.mto.RefinementMTO;
import com.torroto.utils.StringUtil;
import com.torroto.shops.Shop;
import com.torroto.shops.conrad.mto.ConradMTO;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.FactoryUtil;

import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class ConradDTOFactory extends DTOFactory {
    /**
     * Eager singleton, built when the class loads. The constructor is public, so getInstance
     * returns one shared factory but is not the only way to get one.
     */
    private static ConradDTOFactory instance = new ConradDTOFactory() ;
    public final static Shop SHOP = Shop.CONRAD ;
 
    /**
     * Static, so it holds whatever click URL the most recent create call copied from its
     * configuration, across all instances.
     */
    private static String clickUrl ;
    /**
     * Both patterns are applied with matches(), so each must cover the whole URL. The leading
     * greedy .* makes each pattern take its last qualifying occurrence.
     */
    private static final Pattern prod1Pattern = Pattern.compile(".*/product/([0-9]{1,}).*");
    /**
     * Needs a hyphen right before the digits and ".html" right after them, e.g.
     * "...-32flz274s-1384508.html" yields 1384508, not 274.
     */
    private static final Pattern prodWWWPattern = Pattern.compile(".*-([0-9]{1,})\\.html.*");
    
    private static String applyRegEx(String text,SelectorRule rule) {
		if (!StringUtil.isEmpty(rule.getCaptureReg())) {
			Matcher m = Pattern.compile(rule.getCaptureReg()).matcher(text);
			if (m.find())
				text = m.group(1);
		}
		return text;
	}
    
    protected Shop getShop() {
        return SHOP ;
    }

    public ConradDTOFactory() {
        super() ;
    }

    // Extracts the numeric article number from a ".../product/<nr>" or "...-<nr>.html" URL
    public static String extractConradArticleNumber(String anyURL) {
        // Stays null when neither pattern matches, and that null is what the caller receives. A
        // null anyURL throws NullPointerException from Pattern.matcher.
        String articleNumber = null;

        // The /product/ form is tried first, so a URL that fits both shapes yields its /product/
        // number, e.g. ".../product/4711/foo-12.html" gives 4711.
        Matcher m = prod1Pattern.matcher(anyURL);
        if (m.matches()) {
            articleNumber = m.group(1);
        }

        if (articleNumber == null) {
            m = prodWWWPattern.matcher(anyURL);
            if (m.matches()) {
                articleNumber = m.group(1);
            }
        }

        return articleNumber;
    }

    /**
     * Delegates to the static extractor, so instance lookups and static callers parse URLs the
     * same way.
     */
    protected String getArticleNumber(String url) {
        return extractConradArticleNumber(url);
    }

    public static ConradDTOFactory getInstance() {
        return instance;
    }

    /**
     * Appends one RefinementModel per element matched by the MTO's root query. A null MTO or a
     * null element list leaves the target list unchanged. Elements without a non-empty id and a
     * non-empty cleaned name are skipped.
     */
    private static void populateCategories(URL url,Element doc, RefinementMTO categoriesMTO, List<RefinementModel> categories) {
    	if (categoriesMTO != null) {
    		List<Element> elms = JSoupSelector.selectElements(doc, categoriesMTO.getCssQuery());
    		if (null != elms) {
    			for (Element elm : elms) {
    				RefinementModel cat = new RefinementModel();
    				String id = JSoupSelector.selectString(elm, categoriesMTO.getId()) ;
                    String text = JSoupSelector.selectString(elm, categoriesMTO.getName());
                    String isSelected = JSoupSelector.selectString(elm, categoriesMTO.getIsSelected()) ;

                    // Cleaning runs before the emptiness check, so the check tests the cleaned
                    // name, not the raw selection.
                    text = FactoryUtil.cleanText(text);

    				if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(text)) {
    					 // The id is passed through ConnectionUtils.getUrlFromRelativePath with
    					 // the page URL as its base before it is stored.
    					 cat.setId(ConnectionUtils.getUrlFromRelativePath(url, id));
    					 text = FactoryUtil.cleanText(text);
    					 cat.setSelected(isSelected);
    					 cat.setName(text);
    					 cat.setSelected(JSoupSelector.selectString(elm, categoriesMTO.getIsSelected()));
                         categories.add(cat);
    				}
    			}
    		}
    	}
    }
    
    private static void populateRefinements(URL url,Element doc, RefinementMTO refinementMTO, List<RefinementModel> refinements) {
    	if (refinementMTO != null) {
    		List<Element> elms = JSoupSelector.selectElements(doc, refinementMTO.getCssQuery());
    		if (null != elms) {
    			for (Element elm : elms) {
    				RefinementModel refinment = new RefinementModel();
    				
                    String id = JSoupSelector.selectString(elm, refinementMTO.getId()) ;
                    String text = JSoupSelector.selectString(elm, refinementMTO.getName());
                    String isSelected = JSoupSelector.selectString(elm, refinementMTO.getIsSelected()) ;
                    
                    text = FactoryUtil.removeHtmlTags(text);
					id = ConnectionUtils.getUrlFromRelativePath(url, id);
    				
                    if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(text)) {
                    	refinment.setId(id);
    					text = FactoryUtil.removeHtmlTags(text);
    					refinment.setSelected(isSelected);
    					refinment.setName(text);
    					refinment.setSelected(JSoupSelector.selectString(elm, refinementMTO.getIsSelected()));
                        refinements.add(refinment); 
                    }
                }
            }
    	}
    }
  
    
	/**
	 * Divides an integer string by 20 in float arithmetic, e.g. "80" gives 4.0 and "90" gives 4.5.
	 * A null selection, or text that Integer.parseInt rejects (decimals, surrounding spaces),
	 * returns 0.
	 */
	@Override
	protected float getRating(Element doc, List<SelectorRule> rule) {
		//div[class^=ccpRating]@class
		float rating = 0F;
		String ratingStr =  JSoupSelector.selectString(doc,rule); 
		if (ratingStr != null) {
			try {
				rating += Integer.parseInt(ratingStr);
				rating /= 20;
			}catch (Exception e) {}
		}
		return rating;
	}
    
  
    
    /**
     * The steps write separate parts of the new PageModel. Only the next-page step depends on
     * order, because it reads the product list filled above it.
     */
    public PageModel create(URL sourceURL, Document doc,ConradMTO shopMto) {
    	// Copied into the static field before any extraction, replacing the value left by any
    	// earlier call.
    	clickUrl = shopMto.getClickUrl();
        PageModel pageModel = new PageModel();

        populateCategories(sourceURL, doc, shopMto.getPage().getCategories(), pageModel.getCategories());
        populateProducts(sourceURL, doc,shopMto.getPage().getProductList(), pageModel.getProducts());
        populateRefinementGroup(sourceURL, doc,shopMto.getPage().getRefinements() ,pageModel.getRefinements(),true);
        pageModel.setProductDetail(createProductDetail(sourceURL, doc, shopMto.getPage().getProductDetail()));
        populateSorting(sourceURL, doc, shopMto.getPage().getSorting(),pageModel.getSorting());

        // --- get the next page
        String nextPageUrl = null ;
        // A page with no products gets no next-page lookup, so its next-page URL and flag stay as
        // PageModel initializes them.
        if (!pageModel.getProducts().isEmpty()) {
            try {
                // Any exception from selection or resolution is swallowed, so a bad next-page link
                // never stops the page from being returned.
                nextPageUrl = JSoupSelector.selectString(doc,shopMto.getPage().getNextPage()) ;
				if (!StringUtil.isEmpty(nextPageUrl)) {
					// Resolved against the source URL only when non-empty, and the flag is set
					// only in that case. The setter below also runs for an empty or null
					// selection.
					nextPageUrl = ConnectionUtils.getUrlFromRelativePath(sourceURL, nextPageUrl);
					pageModel.setHasNextPage(true);
				}
				pageModel.setNextPageUrl(nextPageUrl);
            } catch (Exception e) {  } //No next page
        }

        return pageModel;
    }

}
