package torn.gui;

/**
 * Splits a list of items into the selected and the unselected ones.
 */
public interface MultipleChoiceModel {
}
