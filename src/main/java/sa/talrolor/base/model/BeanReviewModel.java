/*
 * Holds four private string fields of product review data and declares no methods.
 */
package sa.talrolor.base.model;

public class BeanReviewModel {

    private String ProductId;
    private String TotalReviews;
    private String AllowCustomerReviews;
    private String RatingSum;


}
