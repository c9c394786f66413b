/*
 * Rejects a BigDecimal field value whose integer part has more than highDigits digits or that has
 * more than lowDigits digits after the decimal point. The limit 10^highDigits is built on first
 * use and cached. Fields with invalid or null contents are skipped. Failures throw
 * FieldValidationException with a bundle message formatted from the field description, highDigits
 * and lowDigits.
 */
package torn.gui.form;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ResourceBundle;

public class DecimalPrecisionValidator implements FieldValidator {

    private static final ResourceBundle bundle = ResourceBundle.getBundle("torn/text/validators");
    
    private final int lowDigits;
    private final int highDigits;

    private BigDecimal limitValue = null;

    private static final BigDecimal one = BigDecimal.valueOf(1);
    private static final BigDecimal ten = BigDecimal.valueOf(10);
    private static final BigDecimal tenToTenth = BigDecimal.valueOf(10000000000L);

    public DecimalPrecisionValidator(int highDigits, int lowDigits) {
	this.lowDigits = lowDigits;
	this.highDigits = highDigits;
    }

    /**
     * Builds 10^highDigits in steps of 10^10 and then of 10. Example: highDigits 12 gives q = 1
     * and r = 2, so 1 * 10^10 * 10 * 10 = 10^12.
     */
    private BigDecimal getLimitValue() {
	if (limitValue == null) {
	    BigDecimal result = one;
	    
	    int q = highDigits / 10;
	    for (int i = 0; i < q; ++i)
		result = result.multiply(tenToTenth);

	    int r = highDigits % 10;
	    for (int i = 0; i < r; ++i)
		result = result.multiply(ten);
	    
	    limitValue = result;
	}
	return limitValue;
    }

    private void validationError(FormField field) throws FieldValidationException {
	throw new FieldValidationException(MessageFormat.format(bundle.getString("decimalPrecisionViolated"), 
                                                                field.getDescription(), new Integer(highDigits), new Integer(lowDigits)));
    }

    /**
     * Uses the absolute value, so the sign does not count. With highDigits 3, 999.99 passes and
     * 1000 fails. The scale check counts trailing zeros, so with lowDigits 2 both 1.234 and 1.500
     * fail.
     */
    public void validate(FormField field) throws FieldValidationException {
	if (!field.areContentsValid())
	    return;

	BigDecimal value = (BigDecimal)field.getContents();
        if (value == null)
            return;
	value = value.abs();
	if (value.compareTo(this.getLimitValue()) >= 0)
	    this.validationError(field);

	if (value.scale() > lowDigits)
	    this.validationError(field);

    }


}
