/*
 * Turns jsoup documents or elements into product, offer, refinement and spec models, driven by the
 * selector rules held in MTO objects. Each method picks elements with JSoupSelector, cleans their
 * text through FactoryUtil and resolves relative links against the page URL with ConnectionUtils.
 * Subclasses supply the shop, the rating parser and the article-number extractor, and may rewrite
 * image URLs. The populate methods append to lists owned by the caller instead of returning. A
 * null MTO or an empty title or id gives null or adds nothing.
 */
package com.torroto.factory;

import com.torroto.jsoupselector.selector.JSoupSelector;
import com.torroto.jsoupselector.selector.SelectorRule;
import com.torroto.model.AttributeGroupModel;
import com.torroto.model.CategoryModel;
import com.torroto.model.EntityModel;
import com.torroto.model.MaxMinRefinementModel;
import com.torroto.model.OfferModel;
import com.torroto.model.ProductModel;
import com.torroto.model.RefinementModel;
import com.torroto.mto.KeyValuePairMto;
import com.torroto.mto.MaxMinRefinementMTO;
import com.torroto.mto.ProductDetailMTO;
import com.torroto.mto.ProductListMTO;
import com.torroto.mto.RefinementGroupMTO;
import com.torroto.mto.RefinementMTO;
import com.torroto.mto.SpecsMTO;
import com.torroto.utils.StringUtil;
import com.torroto.shops.Shop;
import com.torroto.utils.ConnectionUtils;
import com.torroto.utils.FactoryUtil;
import com.torroto.utils.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * This class should have only business logic not UI logic like loading Images
 * etc.
 * 
 */
public abstract class DTOFactory {

	/**
	 * Builds a numeric range filter from the first element that matches the MTO query. Min and max
	 * are both read from that element, and the template URL is combined with the page URL through
	 * addParamsToBaseUrl. Returns null when nothing matches, when the template is not a valid
	 * absolute URL, or when max is not strictly above min. For example, min "10" with max "10"
	 * gives null, while a missing min with max "250.7" gives the range 0..250.
	 */
	protected MaxMinRefinementModel createMinMaxRefinement(URL url, Element e, MaxMinRefinementMTO dto) {
		MaxMinRefinementModel rm = null;
		if (dto != null && e != null) {
			List<Element> elements = JSoupSelector.selectElements(e, dto.getCssQuery());
			if (elements != null) {
				if (!elements.isEmpty()) {
					Element ref = elements.get(0);
					rm = new MaxMinRefinementModel();

					String min = JSoupSelector.selectString(ref, dto.getMinValue());
					String max = JSoupSelector.selectString(ref, dto.getMaxValue());
					try {
						URL template = new URL(dto.getUrlTemplate());
						String urlTemplateFilled = ConnectionUtils.addParamsToBaseUrl(url, template);
						if (urlTemplateFilled != null)
							urlTemplateFilled = urlTemplateFilled.replaceAll("TABDIIIIL", "%s");
						rm.setUrlTemplate(urlTemplateFilled);

						// The int cast truncates, so "12.99" gives 12. A value that is missing or
						// fails to parse stays 0.
						int minVal = 0;
						try {
							minVal = min == null ? 0 : (int) Double.parseDouble(min);
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						}
						int maxVal = 0;
						try {
							maxVal = max == null ? 0 : (int) Double.parseDouble(max);
						} catch (NumberFormatException ex) {
							ex.printStackTrace();
						}
						if (maxVal > minVal) {
							rm.setMaxValue(maxVal);
							rm.setMinValue(minVal);
						} else
							rm = null;

					} catch (MalformedURLException e1) {
						Log.e(getShop().name(), e1.getMessage(), e1);
						rm = null;
					}
				}
			}
		}

		return rm;

	}

	/**
	 * Maps one list entry to a ProductModel. A missing title, or an id that is empty after being
	 * resolved against baseUrl, returns null so that populateProducts skips the entry. A null MTO
	 * or element also returns null. Prices go through cleanText, tag stripping and formatPrice, in
	 * that order.
	 */
	protected ProductModel createProduct(URL baseUrl, Element e, ProductListMTO dto) {
		ProductModel pm = null;

		if (dto != null && e != null) {
			pm = new ProductModel(getShop());
			String title = JSoupSelector.selectString(e, dto.getTitle());

			if (StringUtil.isEmpty(title))
				return null;
			title = FactoryUtil.removeHtmlTags(title);

			String relativeImageUrl = JSoupSelector.selectString(e, dto.getImageUrl());
			String ratingStr = JSoupSelector.selectString(e, dto.getRating());

			// A rating that is absent or is not a float stays 0, and nothing is logged.
			float rating = 0f;
			if (ratingStr != null) {
				try {
					rating = Float.parseFloat(ratingStr);
				} catch (Exception ex) {
				}
			}

			String subTitle = JSoupSelector.selectString(e, dto.getSubTitle());
			String stitle = FactoryUtil.removeHtmlTags(subTitle);
			String availableSoon = FactoryUtil.removeHtmlTags(JSoupSelector.selectString(e, dto.getAvailability()));

			// The image path is resolved to an absolute URL against the page it came from.
			String thumbnailUrl = ConnectionUtils.getUrlFromRelativePath(baseUrl, relativeImageUrl);

			String productId = JSoupSelector.selectString(e, dto.getId());
			// The id is the link resolved against baseUrl; an empty result drops the entry.
			productId = ConnectionUtils.getUrlFromRelativePath(baseUrl, productId);

			if (StringUtil.isEmpty(productId)) {
				return null;
			}

			String listPriceStr = JSoupSelector.selectString(e, dto.getListPrice());
			listPriceStr = FactoryUtil.removeHtmlTags(FactoryUtil.cleanText(listPriceStr));

			String priceStr = JSoupSelector.selectString(e, dto.getPrice());
			priceStr = FactoryUtil.removeHtmlTags(FactoryUtil.cleanText(priceStr));
			priceStr = FactoryUtil.formatPrice(priceStr);
			listPriceStr = FactoryUtil.formatPrice(listPriceStr);

			OfferModel om = new OfferModel();

			om.setAvDescription(availableSoon);
			om.setPrice(priceStr);
			om.setListPrice(listPriceStr);
			pm.setOffer(om);
			pm.setId(productId);
			pm.setTitle(title);
			pm.setSubTitle(stitle);
			pm.setThumbnailUrl(thumbnailUrl);
			pm.setRating(rating);

			// Stamp text is set only when cleanText returns non-null.
			String stamp = FactoryUtil.cleanText(JSoupSelector.selectString(e, dto.getStampText()));
			if (stamp != null) {
				pm.setStampText(stamp);
			}
		}

		return pm;

	}

	/**
	 * Builds a full product from the first element matching the MTO query on a detail page.
	 * baseUrl must not be null, because its string form becomes both the id and the external URL,
	 * and the subclass derives the article number from it. Returns null if nothing matches or if
	 * the title is empty after tag stripping.
	 */
	protected ProductModel createProductDetail(URL baseUrl, Document d, ProductDetailMTO dto) {
		ProductModel pm = null;

		if (dto != null && d != null) {
			List<Element> elements = JSoupSelector.selectElements(d, dto.getCssQuery());
			if (elements != null) {
				if (!elements.isEmpty()) {
					Element e = elements.get(0);
					pm = new ProductModel(getShop());

					String title = FactoryUtil.removeHtmlTags(JSoupSelector.selectString(e, dto.getTitle()));
					if (StringUtil.isEmpty(title))
						return null;
					pm.setTitle(title);

					String subTitle = FactoryUtil.cleanText(JSoupSelector.selectString(e, dto.getSubTitle()));
					subTitle = FactoryUtil.removeHtmlTags(subTitle);
					pm.setSubTitle(subTitle);

					List<String> relatedImages = JSoupSelector.selectStrings(e, dto.getImageUrl());

					// The first image, unfiltered, becomes the thumbnail; the full list is later
					// passed through filterImageUrl for the gallery.
					String image = null;
					if (relatedImages != null && !relatedImages.isEmpty()) {
						image = relatedImages.get(0);
					}
					if (!StringUtil.isEmpty(image))
						pm.setThumbnailUrl(ConnectionUtils.getUrlFromRelativePath(baseUrl, image));

					pm.setRating(getRating(e, dto.getRating()));

					String accessories = JSoupSelector.selectString(e, dto.getAccessories());
					if (!StringUtil.isEmpty(accessories))
						pm.setAccessoriesLink(ConnectionUtils.getUrlFromRelativePath(baseUrl, accessories));

					pm.setDescription(FactoryUtil.cleanText(JSoupSelector.selectString(e, dto.getDescription())));
					String avDescription = FactoryUtil.removeHtmlTags(JSoupSelector.selectString(e, dto.getAvailability()));
					String id = baseUrl.toString();
					pm.setId(id);
					pm.setExternalUrl(id);

					String articleNumber = getArticleNumber(id);
					if (!StringUtil.isEmpty(articleNumber))
						pm.setArticleNumber(articleNumber);

					String price = FactoryUtil.removeHtmlTags(FactoryUtil.cleanText(JSoupSelector.selectString(e, dto.getPrice())));
					String listPrice = FactoryUtil.removeHtmlTags(FactoryUtil.cleanText(JSoupSelector.selectString(e, dto.getListPrice())));

					price = FactoryUtil.formatPrice(price);
					listPrice = FactoryUtil.formatPrice(listPrice);

					OfferModel offer = new OfferModel();
					// An empty price after formatting marks the product unavailable with fixed
					// text, code "-1" and price "-". In that case the list price and the scraped
					// availability text are both dropped.
					if (StringUtil.isEmpty(price)) {
						offer.setAvDescription("Niet leverbaar");
						offer.setAvCode("-1");
						offer.setPrice("-");
					} else {
						offer.setAvDescription(avDescription);
						offer.setPrice(price);
						offer.setListPrice(listPrice);
					}
					pm.setOffer(offer);
					if (relatedImages != null)
						for (String i : relatedImages) {
							String urlFromRelativePath = ConnectionUtils.getUrlFromRelativePath(baseUrl, filterImageUrl(i));

							if (!StringUtil.isEmpty(urlFromRelativePath))
								pm.getImagesUrl().add(urlFromRelativePath);
						}
					// Specs go into a fresh group inserted at index 0, ahead of any groups already
					// present, and only when at least one key-value pair survived.
					AttributeGroupModel agm = new AttributeGroupModel();
					populateSpecs(baseUrl, e, dto.getSpecs(), agm.getAttributes());
					if (agm.getAttributes() != null && !agm.getAttributes().isEmpty())
						pm.getAttributesGroups().add(0, agm);
				}
			}
		}

		return pm;
	}

	/**
	 * Hook for subclasses that need to rewrite image urls. Returns the url
	 * unchanged by default.
	 * 
	 * @param url
	 *            the original url.
	 * @return The filtered url.
	 */
	protected String filterImageUrl(String url) {
		return url;
	}

	/**
	 * Receives the product page URL; a null or empty result leaves the article number unset.
	 */
	abstract protected String getArticleNumber(String url);

	/**
	 * Called once per detail page, with the matched product element and the MTO's rating rules.
	 */
	abstract protected float getRating(Element e, List<SelectorRule> rule);

	/**
	 * Supplies the shop stamped on every created ProductModel, and the tag used in error logs.
	 */
	abstract protected Shop getShop();

	/**
	 * Each key rule and value rule is evaluated against the whole document, not a sub-element.
	 * When two rules yield the same key, the later value replaces the earlier one. baseUrl is not
	 * used.
	 */
	protected void populateHeaders(URL baseUrl, Document d, List<KeyValuePairMto> dto, Map<String, String> outHeaders) {
		if (dto != null && outHeaders != null) {
			for (KeyValuePairMto kv : dto) {
				String key = JSoupSelector.selectString(d, kv.getKey());
				String value = JSoupSelector.selectString(d, kv.getValue());
				outHeaders.put(key, value);
			}
		}
	}

	/**
	 * Works like populateRefinement, except that the resolved link is parsed as a URL and combined
	 * with baseUrl through addParamsToBaseUrl before it becomes the id. Entries are skipped when
	 * the id or name is empty, when the resolved link is empty, or when the URL is malformed. A
	 * malformed URL is logged under the shop name and the loop continues.
	 */
	protected void populateParameterizedRefinement(URL baseUrl, Element e, RefinementMTO dto, List<RefinementModel> outRefinementModels) {
		if (dto != null && e != null) {
			List<Element> elements = JSoupSelector.selectElements(e, dto.getCssQuery());
			if (elements != null) {
				for (Element ref : elements) {
					RefinementModel rm = new RefinementModel();

					String id = JSoupSelector.selectString(ref, dto.getId());
					String name = JSoupSelector.selectString(ref, dto.getName());
					String selected = JSoupSelector.selectString(ref, dto.getIsSelected());

					name = FactoryUtil.removeHtmlTags(FactoryUtil.cleanText(name));

					if (StringUtil.isEmpty(id) || StringUtil.isEmpty(name))
						continue;
					try {

						id = ConnectionUtils.getUrlFromRelativePath(baseUrl, id);

						if (StringUtil.isEmpty(id))
							continue;

						URL url = new URL(id);
						rm.setId(ConnectionUtils.addParamsToBaseUrl(baseUrl, url));

						name = FactoryUtil.cleanText(name);
						rm.setSelected(selected);
						rm.setName(name);
						rm.setSelected(JSoupSelector.selectString(ref, dto.getIsSelected()));
						outRefinementModels.add(rm);
					} catch (Exception e1) {
						Log.e(getShop().name(), e1.getMessage(), e1);
					}
				}
			}
		}
	}

	protected void populateProducts(URL baseUrl, Document d, ProductListMTO productListMTO, List<ProductModel> outProducts) {
		if (productListMTO != null && d != null) {
			List<Element> products = JSoupSelector.selectElements(d, productListMTO.getCssQuery());
			// Entries for which createProduct returns null, such as those lacking a title or id,
			// are skipped; page order is kept.
			for (Element p : products) {
				ProductModel pm = createProduct(baseUrl, p, productListMTO);
				if (pm != null)
					outProducts.add(pm);
			}
		}

	}

	/**
	 * Appends one RefinementModel per element matching the query, using the link resolved against
	 * baseUrl as the id. Elements lacking an id or a cleaned name are skipped, and the selected
	 * flag is kept as the raw selected string.
	 */
	public void populateRefinement(URL baseUrl, Element e, RefinementMTO dto, List<RefinementModel> outRefinementModels) {
		if (dto != null && e != null) {
			List<Element> elements = JSoupSelector.selectElements(e, dto.getCssQuery());
			if (elements != null) {
				for (Element ref : elements) {
					RefinementModel rm = new RefinementModel();

					String id = JSoupSelector.selectString(ref, dto.getId());
					String name = JSoupSelector.selectString(ref, dto.getName());
					String selected = JSoupSelector.selectString(ref, dto.getIsSelected());

					name = FactoryUtil.removeHtmlTags(FactoryUtil.cleanText(name));

					if (StringUtil.isEmpty(id) || StringUtil.isEmpty(name)) {
						continue;
					}

					String url = ConnectionUtils.getUrlFromRelativePath(baseUrl, id);
					rm.setId(url);

					name = FactoryUtil.cleanText(name);
					rm.setSelected(selected);
					rm.setName(name);
					rm.setSelected(JSoupSelector.selectString(ref, dto.getIsSelected()));
					outRefinementModels.add(rm);

				}
			}
		}
	}

	/**
	 * Creates one category per element matching the group query, named from its text or from a
	 * fixed fallback when that text is empty. plainOrParameterized true picks populateRefinement
	 * and false picks populateParameterizedRefinement. A category is appended only if it has at
	 * least one refinement or a valid min-max range, so a group whose entries were all skipped
	 * disappears.
	 */
	protected void populateRefinementGroup(URL baseUrl, Document d, RefinementGroupMTO dto, List<CategoryModel> outCategories,
			boolean plainOrParameterized) {
		if (dto != null && d != null) {
			List<Element> categories = JSoupSelector.selectElements(d, dto.getCssQuery());
			if (categories != null) {
				for (Element e : categories) {
					CategoryModel c = new CategoryModel();
					String cat = FactoryUtil.cleanText(JSoupSelector.selectString(e, dto.getName()));
					cat = FactoryUtil.removeHtmlTags(cat);
					if (StringUtil.isEmpty(cat))
						cat = "Categorie";

					c.setName(cat);

					if (plainOrParameterized)
						populateRefinement(baseUrl, e, dto.getRefinement(), c.getRefinements());
					else
						populateParameterizedRefinement(baseUrl, e, dto.getRefinement(), c.getRefinements());

					MaxMinRefinementModel rm = createMinMaxRefinement(baseUrl, e, dto.getMaxMinRefinementMto());
					if (rm != null) {
						c.setMaxMinRefinement(rm);
					}

					if (!c.getRefinements().isEmpty() || c.getMaxMinRefinement() != null)
						outCategories.add(c);
				}
			}
		}
	}

	/**
	 * Defaults to plain refinements, handled by populateRefinement.
	 */
	public void populateSorting(URL baseUrl, Document d, RefinementMTO dto, List<CategoryModel> outCategories) {
		populateSorting(baseUrl, d, dto, outCategories, true);
	}

	/**
	 * The sort category is appended before it is filled, so a non-null MTO and document always add
	 * one category, which stays empty when no options match. The whole document is the search
	 * root.
	 */
	public void populateSorting(URL baseUrl, Document d, RefinementMTO dto, List<CategoryModel> outCategories, boolean plainOrParameterized) {
		if (dto != null && d != null) {
			CategoryModel category = new CategoryModel();
			outCategories.add(category);
			if (plainOrParameterized)
				populateRefinement(baseUrl, d, dto, category.getRefinements());
			else
				populateParameterizedRefinement(baseUrl, d, dto, category.getRefinements());
		}

	}

	/**
	 * Appends one attribute per matched element, using the same text for name and key. Pairs where
	 * either side is empty after tag stripping are skipped.
	 */
	protected void populateSpecs(URL baseUrl, Element e, SpecsMTO dto, List<EntityModel> outAttributes) {
		if (dto != null && e != null) {
			List<Element> elements = JSoupSelector.selectElements(e, dto.getCssQuery());
			if (elements != null) {
				for (Element ref : elements) {
					String key = JSoupSelector.selectString(ref, dto.getKey());
					String value = JSoupSelector.selectString(ref, dto.getValue());

					key = FactoryUtil.removeHtmlTags(key);
					value = FactoryUtil.removeHtmlTags(value);

					if (StringUtil.isEmpty(key) || StringUtil.isEmpty(value))
						continue;
					EntityModel attr = new EntityModel();
					attr.setValue(value);
					attr.setName(key);
					attr.setKey(key);
					outAttributes.add(attr);
				}
			}
		}
	}

}
