package it.mahd.taxidriver.model;

import java.util.List;

/**
 * The server's answer to a price request: one price per vehicle kind (model and seats);
 * Util.getPricefromServer picks the one for this vehicle.
 */
public class UpdatePrice {

    private List<Price> prices;

    public UpdatePrice() {
    }

    public List<Price> getPrices() {
        return prices;
    }

    /**
     * The price of the trip for one vehicle kind.
     */
    public static class Price {

        private String model;
        private int soGhe;
        private double price;

        public Price() {
        }

        public String getModel() {
            return model;
        }

        public int getSoGhe() {
            return soGhe;
        }

        public double getPrice() {
            return price;
        }
    }
}
