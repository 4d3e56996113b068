/*
 * Converts bol.com Open API v4 response objects into the app's shop-neutral models through
 * overloaded static map methods, chosen by the argument's type. Search and list results share
 * fill, which maps each product through map(Product); that method in turn calls map(Offer) for the
 * main offer and for every other offer. Private helpers turn categories and refinement groups into
 * refinement and category models, both for the result itself and for the echoed original request.
 * The class keeps no state of its own: it reads BolDao's static availability code mapping and the
 * hidden refinement list from the BolDao singleton.
 */
package com.torroto.shops.bol.mapper;

import com.bol.api.openapi_4_0.Attribute;
import com.bol.api.openapi_4_0.AttributeGroup;
import com.bol.api.openapi_4_0.Basket;
import com.bol.api.openapi_4_0.BasketItem;
import com.bol.api.openapi_4_0.Category;
import com.bol.api.openapi_4_0.ListResults;
import com.bol.api.openapi_4_0.MediaEntry;
import com.bol.api.openapi_4_0.Offer;
import com.bol.api.openapi_4_0.OriginalRequest;
import com.bol.api.openapi_4_0.Product;
import com.bol.api.openapi_4_0.ProductFamily;
import com.bol.api.openapi_4_0.ProductFamilyMember;
import com.bol.api.openapi_4_0.Refinement;
import com.bol.api.openapi_4_0.RefinementGroup;
import com.bol.api.openapi_4_0.RelatedProducts;
import com.bol.api.openapi_4_0.SearchResults;
import com.bol.api.openapi_4_0.WishListItem;
import com.torroto.model.AttributeGroupModel;
import com.torroto.model.BasketModel;
import com.torroto.model.CategoryModel;
import com.torroto.model.EntityModel;
import com.torroto.model.ListModel;
import com.torroto.model.OfferModel;
import com.torroto.model.OriginalRequestModel;
import com.torroto.model.ProductFamilyMemberModel;
import com.torroto.model.ProductFamilyModel;
import com.torroto.model.ProductModel;
import com.torroto.model.RefinementModel;
import com.torroto.model.RelatedProductsModel;
import com.torroto.model.SearchModel;
import com.torroto.model.WishListItemModel;
import com.torroto.shops.Shop;
import com.torroto.shops.bol.dao.BolDao;
import com.torroto.shops.bol.utils.MapperUtils;
import com.torroto.utils.StringUtil;

import java.util.List;

/**
 * Maps bol.com Open API v4 responses to the app's models. A null input gives null.
 */
public class V4Mapper {

    /**
     * Returns null for a product without an id; callers drop it. The main offer is bol.com's own,
     * else the first partner offer. The other new offers become plaza offers and the used ones
     * second-hand offers. Ratings come as 0-50 and become 0-5 stars.
     */
    public static ProductModel map(final Product p) {
        if (p == null || StringUtil.isEmpty(p.getId())) {
            return null;
        }
        final ProductModel pm = new ProductModel(Shop.BOLCOM);
        pm.setId(p.getId());
        pm.setEan(p.getEan());
        pm.setTitle(p.getTitle());
        // The specs tag wins when non-empty; otherwise the summary is used, which may itself be
        // empty or null.
        pm.setSubTitle(!StringUtil.isEmpty(p.getSpecsTag()) ? p.getSpecsTag() : p.getSummary());
        pm.setDescription(!StringUtil.isEmpty(p.getLongDescription()) ? p.getLongDescription() : p.getShortDescription());
        // Float division keeps fractions: a rating of 45 gives 4.5, where integer division would
        // give 4.
        pm.setRating(p.getRating() / 10f);
        pm.setThumbnailUrl(MapperUtils.getThumbnailUrl(p));
        pm.setExternalUrl(MapperUtils.getProductUrl(p));

        if (p.getMedia() != null) {
            for (final MediaEntry media : p.getMedia()) {
                // The type is compared case-insensitively, and only image entries with a non-empty
                // URL are kept, so other media types and blank URLs are skipped.
                if ("IMAGE".equalsIgnoreCase(media.getType()) && !StringUtil.isEmpty(media.getUrl())) {
                    pm.getImagesUrl().add(media.getUrl());
                }
            }
        }
        // Runs after the media loop, so the thumbnail becomes the only image just when no usable
        // image was found; nothing is added when the thumbnail is null too.
        if (pm.getImagesUrl().isEmpty() && pm.getThumbnailUrl() != null) {
            pm.getImagesUrl().add(pm.getThumbnailUrl());
        }

        if (p.getAttributeGroups() != null) {
            for (final AttributeGroup group : p.getAttributeGroups()) {
                // Every group yields a model, even one without attributes, so the number of groups
                // matches the response.
                final AttributeGroupModel agm = new AttributeGroupModel();
                if (group.getAttributes() != null) {
                    for (final Attribute attribute : group.getAttributes()) {
                        final EntityModel em = new EntityModel();
                        em.setKey(attribute.getKey());
                        em.setName(attribute.getLabel());
                        em.setValue(attribute.getValue());
                        agm.getAttributes().add(em);
                    }
                }
                pm.getAttributesGroups().add(agm);
            }
        }

        // Without offer data or its list, the main offer and both offer lists stay as the
        // constructor left them.
        if (p.getOfferData() != null && p.getOfferData().getOffers() != null) {
            Offer main = MapperUtils.getBolOffer(p);
            if (main == null) {
                // The partner offer is only consulted when no bol.com offer was found.
                main = MapperUtils.getPartnerOffer(p);
            }
            if (main != null) {
                pm.setOffer(map(main));
            }
            for (final Offer offer : p.getOfferData().getOffers()) {
                // Reference comparison skips the very object chosen as main, so it is not listed
                // twice; null entries are skipped. New or condition-less offers go to the plaza
                // list, all others to the second-hand list.
                if (offer != null && offer != main) {
                    (isNew(offer) ? pm.getPlazaOffers() : pm.getSecondHandOffers()).add(map(offer));
                }
            }
        }
        return pm;
    }

    /**
     * Prices are formatted as "€ 19,99"; a zero list price gives "". The API availability code
     * goes through BolDao's code mapping, unknown codes stay as they are.
     */
    public static OfferModel map(final Offer o) {
        if (o == null) {
            return null;
        }
        final OfferModel om = new OfferModel();
        om.setId(MapperUtils.parseLong(o.getId()));
        om.setCondition(o.getCondition());
        om.setPrice(MapperUtils.currencyFormat(o.getPrice()));
        om.setListPrice(MapperUtils.currencyFormat(o.getListPrice()));
        final String avCode = BolDao.defaultAvCodeMapping.get(o.getAvailabilityCode());
        om.setAvCode(avCode != null ? avCode : o.getAvailabilityCode());
        om.setAvDescription(o.getAvailabilityDescription());
        // Without a seller, the seller id and name stay unset.
        if (o.getSeller() != null) {
            om.setSellerId(o.getSeller().getId());
            om.setSellerName(o.getSeller().getDisplayName());
        }
        return om;
    }

    public static WishListItemModel map(final WishListItem item) {
        // The product goes through map(Product), so an item whose product has no id holds a null
        // product.
        return item == null ? null : new WishListItemModel(item.getId(), map(item.getProduct()));
    }

    public static RelatedProductsModel map(final RelatedProducts related) {
        if (related == null) {
            return null;
        }
        final RelatedProductsModel model = new RelatedProductsModel();
        if (related.getAccessories() != null) {
            // The accessory elements are added to the model as they are, with no conversion.
            model.getAccessories().addAll(related.getAccessories());
        }
        if (related.getProductFamilies() != null) {
            for (final ProductFamily family : related.getProductFamilies()) {
                // Each family becomes one model holding its label, and each member keeps its
                // product id and label; a family without members gives an empty model.
                final ProductFamilyModel familyModel = new ProductFamilyModel(family.getLabel());
                if (family.getProductFamilyMembers() != null) {
                    for (final ProductFamilyMember member : family.getProductFamilyMembers()) {
                        familyModel.getProductFamilyMembers().add(new ProductFamilyMemberModel(member.getProductId(), member.getLabel()));
                    }
                }
                model.getProductFamilies().add(familyModel);
            }
        }
        return model;
    }

    public static BasketModel map(final Basket basket) {
        if (basket == null) {
            return null;
        }
        final BasketModel model = new BasketModel();
        model.setTotalPrice(MapperUtils.currencyFormat(basket.getTotalPrice()));
        if (basket.getBasketItems() != null) {
            for (final BasketItem item : basket.getBasketItems()) {
                // The item id and quantity pass through; as with wish list items, the product may
                // map to null.
                model.getItems().add(new BasketModel.Item(item.getId(), item.getQuantity(), map(item.getProduct())));
            }
        }
        return model;
    }

    public static SearchModel map(final SearchResults results) {
        if (results == null) {
            return null;
        }
        final SearchModel model = new SearchModel();
        // SearchResults is passed where fill takes ListResults, so it is a subtype of it; the
        // search model adds only the search term on top.
        fill(model, results);
        if (results.getOriginalRequest() != null) {
            // The query of the original request becomes the search term; it stays unset when the
            // response echoes no request.
            model.setSearchTerm(results.getOriginalRequest().getQ());
        }
        return model;
    }

    public static ListModel map(final ListResults results) {
        if (results == null) {
            return null;
        }
        final ListModel model = new ListModel();
        fill(model, results);
        return model;
    }

    /**
     * Without a total in the response, the number of products returned counts as the total.
     * Refinement groups listed in BolDao's hidden refinements are left out.
     */
    private static void fill(final ListModel model, final ListResults results) {
        if (results.getProducts() != null) {
            for (final Product product : results.getProducts()) {
                final ProductModel pm = map(product);
                // Products without an id map to null and are dropped, so the list may be shorter
                // than the response's.
                if (pm != null) {
                    model.getProducts().add(pm);
                }
            }
        }
        // The fallback counts only the kept products: 10 returned with one lacking an id and no
        // total gives 9.
        model.setTotalCount(results.getTotalResultSize() != null ? results.getTotalResultSize() : (long) model.getProducts().size());
        if (results.getCategories() != null) {
            for (final Category category : results.getCategories()) {
                final RefinementModel rm = map(category);
                // map(Category) sets no count, so it is added here; the original request's
                // category below gets none.
                rm.setCount(category.getProductCount());
                model.getCategories().add(rm);
            }
        }
        // Fetched once before the loop; a null list hides nothing.
        final List<String> hidden = BolDao.getInstance().getHiddenRefinements();
        if (results.getRefinementGroups() != null) {
            for (final RefinementGroup group : results.getRefinementGroups()) {
                // The hidden filter only applies to the result's groups; the original request's
                // groups below are all kept.
                if (hidden == null || !hidden.contains(group.getId())) {
                    model.getRefinements().add(map(group));
                }
            }
        }
        final OriginalRequest request = results.getOriginalRequest();
        if (request != null) {
            final OriginalRequestModel requestModel = new OriginalRequestModel();
            if (request.getCategory() != null) {
                requestModel.setCategory(map(request.getCategory()));
            }
            if (request.getRefinementGroups() != null) {
                for (final RefinementGroup group : request.getRefinementGroups()) {
                    requestModel.getRefinements().add(map(group));
                }
            }
            // The request's ra value is stored as the retail id.
            requestModel.setRetailId(request.getRa());
            model.setOriginalRequest(requestModel);
        }
    }

    /**
     * Only id and name are copied; callers add a count where they have one.
     */
    private static RefinementModel map(final Category category) {
        final RefinementModel rm = new RefinementModel();
        rm.setId(category.getId());
        rm.setName(category.getName());
        return rm;
    }

    /**
     * A refinement group becomes a category model whose refinements keep their id, name and
     * product count.
     */
    private static CategoryModel map(final RefinementGroup group) {
        final CategoryModel cm = new CategoryModel();
        cm.setId(group.getId());
        cm.setName(group.getName());
        if (group.getRefinements() != null) {
            for (final Refinement refinement : group.getRefinements()) {
                final RefinementModel rm = new RefinementModel();
                rm.setId(refinement.getId());
                rm.setName(refinement.getName());
                rm.setCount(refinement.getProductCount());
                cm.getRefinements().add(rm);
            }
        }
        return cm;
    }

    /**
     * An offer without a condition counts as new.
     */
    private static boolean isNew(final Offer offer) {
        final String condition = offer.getCondition();
        // The match ignores case, and any other condition value makes map(Product) file the offer
        // as second-hand.
        return condition == null || "new".equalsIgnoreCase(condition) || "nieuw".equalsIgnoreCase(condition);
    }
}
