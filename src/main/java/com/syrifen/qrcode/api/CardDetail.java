/*
 * Plain data holders for a bus card. CardDetail pairs a card code with a Detail, which holds a
 * title, a StyleConfig of image and logo addresses, and a list of CardModel entries. Each
 * CardModel is a card number and a balance. Every field starts null, and the getters return
 * exactly what was set, the list itself included, so changes to that list show through.
 */
package com.syrifen.qrcode.api;

import java.util.List;

/**
 * A bus card as the bus-code service gives it: the card detail with its style and card models.
 */
public class CardDetail {
    private String cardCode;
    /**
     * Null until set, so callers must check it before reading the title or the models.
     */
    private Detail cardDetail;

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public Detail getCardDetail() {
        return cardDetail;
    }

    public void setCardDetail(Detail cardDetail) {
        this.cardDetail = cardDetail;
    }

    public static class Detail {
        private String cardTitle;
        private StyleConfig styleConfig;
        /**
         * Stored as given; it stays null until set.
         */
        private List<CardModel> cardModels;

        public String getCardTitle() {
            return cardTitle;
        }

        public void setCardTitle(String cardTitle) {
            this.cardTitle = cardTitle;
        }

        public StyleConfig getStyleConfig() {
            return styleConfig;
        }

        public void setStyleConfig(StyleConfig styleConfig) {
            this.styleConfig = styleConfig;
        }

        public List<CardModel> getCardModels() {
            return cardModels;
        }

        public void setCardModels(List<CardModel> cardModels) {
            this.cardModels = cardModels;
        }
    }

    public static class StyleConfig {
        private String imageUrl;
        private String logoUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getLogoUrl() {
            return logoUrl;
        }

        public void setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
        }
    }

    public static class CardModel {
        private String cardNo;
        /**
         * The balance is kept as text, not as a number, so any formatting stays as given.
         */
        private String cardBalance;

        public String getCardNo() {
            return cardNo;
        }

        public void setCardNo(String cardNo) {
            this.cardNo = cardNo;
        }

        public String getCardBalance() {
            return cardBalance;
        }

        public void setCardBalance(String cardBalance) {
            this.cardBalance = cardBalance;
        }
    }
}
