/*
 * Serializable product record tied to the Shop that owns it, which is fixed at construction. It
 * carries text fields, links, one offer and a rating. It also has lists of attribute groups, docs,
 * entities, image URLs, promotions, plaza offers and second-hand offers; these start empty, are
 * final and are filled through their getters. Identity rests on id alone: equals and hashCode
 * ignore every other field, including the owner.
 */
package com.torroto.model;

import com.torroto.shops.Shop;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProductModel implements Serializable {

    private String accessoriesLink;
    private String add2BasketUrl;
    private String articleNumber;

    /**
     * The list fields are all created here and have no setters. The lists the getters return are
     * the ones the product keeps, so adding to them updates the product.
     */
    private final List<AttributeGroupModel> attributesGroups = new ArrayList<>();
    private String description;
    private final List<MediaModel> docs = new ArrayList<>();

    private String ean;
    private final List<EntityGroupModel> entities = new ArrayList<>();
    private String externalUrl;
    private String gpc;
    private String id;
    private final List<String> imagesUrl = new ArrayList<>();
    private OfferModel offer;
    /**
     * Final and assigned only in the constructor, so a product cannot move to another shop; it is
     * null if null was passed.
     */
    private final Shop owner;
    private final List<OfferModel> plazaOffers = new ArrayList<>();

    private final List<PromotionModel> promotions = new ArrayList<>();
    /**
     * Stays 0 until setRating is called.
     */
    private float rating;

    private final List<OfferModel> secondHandOffers = new ArrayList<>();
    private String stampText;
    private String stampUrl;
    private String subTitle;

    private String thumbnailUrl;
    private String title;
    public ProductModel(final Shop owner) {
        this.owner = owner;
    }

    /**
     * Two products are equal when both ids are non-null and the same. For example, two instances
     * with id "42" are equal even if their titles or shops differ. A null id on either side gives
     * false, so a product without an id is not equal even to itself under this method.
     */
    @Override
    public boolean equals(final Object o) {
        if (o != null && o instanceof ProductModel) {
            final String otherId = ((ProductModel) o).getId();
            if (otherId != null && otherId.equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal products share an id and therefore a hash code, and a null id
        // hashes to 0.
        return id == null ? 0 : id.hashCode();
    }

    public String getAccessoriesLink() {
        return accessoriesLink;
    }

    public String getAdd2BasketUrl() {
        return add2BasketUrl;
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    public List<AttributeGroupModel> getAttributesGroups() {
        return attributesGroups;
    }

    public String getDescription() {
        return description;
    }

    public List<MediaModel> getDocs() {
        return docs;
    }

    public String getEan() {
        return ean;
    }

    public List<EntityGroupModel> getEntities() {
        return entities;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public String getGpc() {
        return gpc;
    }

    public String getId() {
        return id;
    }

    public List<String> getImagesUrl() {
        return imagesUrl;
    }

    public OfferModel getOffer() {
        return offer;
    }

    public Shop getOwner() {
        return owner;
    }

    public List<OfferModel> getPlazaOffers() {
        return plazaOffers;
    }

    public List<PromotionModel> getPromotions() {
        return promotions;
    }

    public float getRating() {
        return rating;
    }

    public List<OfferModel> getSecondHandOffers() {
        return secondHandOffers;
    }

    public String getStampText() {
        return stampText;
    }

    public String getStampUrl() {
        return stampUrl;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setAccessoriesLink(final String accessoriesLink) {
        this.accessoriesLink = accessoriesLink;
    }

    public void setAdd2BasketUrl(final String add2BasketUrl) {
        this.add2BasketUrl = add2BasketUrl;
    }

    public void setArticleNumber(final String articleNumber) {
        this.articleNumber = articleNumber;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public void setEan(final String ean) {
        this.ean = ean;
    }

    public void setExternalUrl(final String externalUrl) {
        this.externalUrl = externalUrl;
    }

    public void setGpc(final String gpc) {
        this.gpc = gpc;
    }

    /**
     * Changing the id changes equals and hashCode. Do not change it while the product is stored as
     * a key in a hash-based set or map.
     */
    public void setId(final String id) {
        this.id = id;
    }

    public void setOffer(final OfferModel offer) {
        this.offer = offer;
    }

    public void setRating(final float rating) {
        this.rating = rating;
    }

    public void setStampText(final String stampText) {
        this.stampText = stampText;
    }

    public void setStampUrl(final String stampUrl) {
        this.stampUrl = stampUrl;
    }

    public void setSubTitle(final String subTitle) {
        this.subTitle = subTitle;
    }

    public void setThumbnailUrl(final String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setTitle(final String title) {
        this.title = title;
    }
}
