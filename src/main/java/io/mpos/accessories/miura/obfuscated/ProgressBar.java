/*
 * Renders a text progress bar and a percentage from a running progress count measured against a
 * total. It also holds static helpers that turn an InteractionPrompt into three display message
 * codes. Set the total and add progress steps before calling render or getPercentText; both read
 * the same getPercent result. The prompt helpers share no state with the bar.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.accessories.components.interaction.InteractionPrompt;

import java.util.Arrays;

public class ProgressBar {

	private final int width;
	private int total;
	private int progress;

	/**
	 * A size of 24 gives a width of 22. render then writes 20 fill characters between brackets, 22
	 * characters in all.
	 */
	public ProgressBar(int size) {

		this.width = size - 2;
	}

	/**
	 * Returns the amount code, the empty code, then the prompt's own message code, so ENTER_TIP
	 * gives {88, 0, 43}. A null prompt returns null.
	 */
	public static int[] promptCodes(InteractionPrompt prompt) {
		if (prompt == null) {
			return null;
		}
		int defaultLine3 = promptToMessage(prompt).getCode();
		return new int[]{PromptMessage.AMOUNT.getCode(), PromptMessage.EMPTY.getCode(), defaultLine3};
	}

	/**
	 * Supplied defaults win: their first three codes are returned, padded with zeros if the array
	 * is shorter. Otherwise the first code comes from the prompt's group, the second from
	 * promptToMessage, and the third is always 0, so ENTER_ZIPCODE gives {56, 81, 0}. A null
	 * prompt with null defaults returns null.
	 */
	public static int[] promptCodesWithDefault(InteractionPrompt prompt, int[] defaultCodes, boolean amountAsLabel) {

		if (defaultCodes != null)
		{
			return Arrays.copyOf(defaultCodes, 3);
		}
		PromptMessage promptMessage = null;

		if (prompt != null) {

			if (prompt == InteractionPrompt.ENTER_AMOUNT)
			{
				promptMessage = amountAsLabel ? PromptMessage.AMOUNT : PromptMessage.EMPTY;
			}
			else if (prompt == InteractionPrompt.ENTER_TOTAL_AMOUNT
					|| prompt == InteractionPrompt.ENTER_TIP
					|| prompt == InteractionPrompt.ENTER_TABLE_NUMBER
					|| prompt == InteractionPrompt.ENTER_MOBILE_NUMBER
					|| prompt == InteractionPrompt.EMPTY)
			{
				promptMessage = PromptMessage.EMPTY;

			}
			else if (prompt == InteractionPrompt.ENTER_ZIPCODE
					|| prompt == InteractionPrompt.ENTER_STREET)
			{
				promptMessage = PromptMessage.PLEASE_ENTER;
			}
			else
			{
				promptMessage = PromptMessage.EMPTY;
			}

			return new int[]{promptMessage.getCode(), promptToMessage(prompt).getCode(), 0};
		} else {
			return null;
		}
	}

	/**
	 * Unlisted prompts map to EMPTY. Both public callers already exclude a null prompt before
	 * calling.
	 */
	private static PromptMessage promptToMessage(InteractionPrompt prompt) {
		if (prompt == null) {
			return null;
		}
		switch (prompt) {
			case ENTER_ZIPCODE:
				return PromptMessage.ASK_FOR_POSTCODE;
			case ENTER_STREET:
				return PromptMessage.ASK_FOR_STREET;
			case ENTER_AMOUNT:
				return PromptMessage.ASK_FOR_AMOUNT;
			case AMOUNT:
				return PromptMessage.AMOUNT;
			case ENTER_TIP:
				return PromptMessage.ASK_FOR_TIP_AMOUNT;
			case ENTER_MOBILE_NUMBER:
				return PromptMessage.ASK_FOR_MOBILE_NUMBER;
			case ENTER_TABLE_NUMBER:
				return PromptMessage.ASK_FOR_TABLE_NUMBER;
			case EMPTY:
				return PromptMessage.EMPTY;
			case ENTER_TOTAL_AMOUNT:
				return PromptMessage.ASK_FOR_TOTAL_AMOUNT;
			default:
				return PromptMessage.EMPTY;
		}
	}

	/**
	 * Slots below w are '='. The slot at w is '>' while incomplete or '=' once complete, and the
	 * rest are spaces. At 50% with 20 slots, w is 10, giving ten '=', one '>' and nine spaces. At
	 * 100% w equals the slot count, so every slot is '='.
	 */
	public String render() {
		final int percent = getPercent();
		// A zero total with zero progress also counts as complete.
		final boolean complete = this.progress >= total;

		int spaceSize = this.width - 2;
		int w = percent * spaceSize;
		w = w / 100;

		StringBuilder sb = new StringBuilder();
		sb.append("[");

		for (int i = 0; i < spaceSize; i++) {
			String symbol;
			if (i >= w) {
				if (i == w) {
					if (complete) {
						symbol = "=";
					}
					else {
						symbol = ">";
					}
				}
				else {
					symbol = " ";
				}
			}
			else {
				symbol = "=";
			}
			sb.append(symbol);
		}

		sb.append("]");

		return sb.toString();
	}

	public void setTotal(int total) {

		this.total = total;
	}

	public String getPercentText() {
		return Integer.toString(getPercent()) + "%";
	}

	public void addProgress(int step) {

		this.progress += step;
	}

	public int getPercent() {
		// A zero total, or progress beyond the total, reads as 100. Otherwise integer division
		// truncates, so 2 of 3 gives 66.
		if (total == 0 || progress > total) {
			return 100;
		}
		return (progress * 100) / total;
	}

}
