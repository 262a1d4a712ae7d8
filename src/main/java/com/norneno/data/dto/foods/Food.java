/*
 * Holds a menu item as Gson reads it, plus the index, the label object and the position of the
 * chosen parameter. getChosenParameter, isHaveModifier and isRequiredModifiers all read parameters
 * at that position, so parameters must be set and chosenParameters must fall within its range
 * before they are called.
 */
package com.norneno.data.dto.foods;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A menu item. Each unit in the basket is one entry of uniqueParameters, a copy of the chosen
 * parameter with its own modifier counts.
 */
public class Food implements Serializable {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("description")
    private String description;

    @SerializedName("image")
    private String image;

    @SerializedName("category_id")
    private int categoryId;

    @SerializedName("label_id")
    private int labelId;

    @SerializedName("parameters")
    private List<FoodParameter> parameters;

    private int index;

    private Label label;

    /**
     * Position in parameters, not an id; the default 0 picks the first parameter.
     */
    private int chosenParameters;

    /**
     * getUniqueParameters replaces a null with a new empty list, so callers always get a list they
     * can add to.
     */
    private List<FoodParameter> uniqueParameters = new ArrayList<>();

    /**
     * Counted towards the minimum order sum.
     */
    public boolean inPrice = true;

    /**
     * Takes part in the discount.
     */
    public boolean inDiscount = true;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getLabelId() {
        return labelId;
    }

    public Label getLabel() {
        return label;
    }

    public void setLabel(Label label) {
        this.label = label;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<FoodParameter> getParameters() {
        return parameters;
    }

    public void setParameters(List<FoodParameter> parameters) {
        this.parameters = parameters;
    }

    public int getChosenParameters() {
        return chosenParameters;
    }

    /**
     * No range check here; an out-of-range value only fails later, in getChosenParameter.
     */
    public void setChosenParameters(int chosenParameters) {
        this.chosenParameters = chosenParameters;
    }

    public FoodParameter getChosenParameter() {
        // Throws if parameters is null or chosenParameters is outside it, e.g. index 2 with only
        // two parameters.
        return parameters.get(chosenParameters);
    }

    public List<FoodParameter> getUniqueParameters() {
        if (uniqueParameters == null) {
            uniqueParameters = new ArrayList<>();
        }
        return uniqueParameters;
    }

    public boolean isInPrice() {
        return inPrice;
    }

    public boolean isInDiscount() {
        return inDiscount;
    }

    /**
     * The chosen parameter has modifier groups attached.
     */
    public boolean isHaveModifier() {
        List<CategoryModifiers> categoryModifiers = getChosenParameter().getCategoryModifiers();
        // A null list and an empty list both count as having no modifier groups.
        return categoryModifiers != null && !categoryModifiers.isEmpty();
    }

    /**
     * A modifier group of the chosen parameter must be filled before the food goes to the basket.
     */
    public boolean isRequiredModifiers() {
        // This guard keeps the loop below from iterating a null list.
        if (!isHaveModifier()) {
            return false;
        }
        // Stops at the first required group; e.g. the groups [optional, required] return true on
        // the second.
        for (CategoryModifiers categoryModifiers : getChosenParameter().getCategoryModifiers()) {
            if (categoryModifiers.isRequired()) {
                return true;
            }
        }
        return false;
    }
}
