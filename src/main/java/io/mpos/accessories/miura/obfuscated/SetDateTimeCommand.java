/*
 * Builds the set-date-time command either with no data or with a date tag and a time tag taken
 * from one Date and packed in a template.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.specs.emv.TagTransactionDate;
import io.mpos.specs.emv.TagTransactionTime;
import io.mpos.specs.iso7816.ApduCommand;
import io.mpos.specs.mpivipa.TagMpiVipaTemplateCommand;

import java.util.Date;

public final class SetDateTimeCommand extends MiuraCommand {

    /**
     * Null only through the no-argument constructor, which selects the form without data.
     */
    private Date dateTime = null;

    public SetDateTimeCommand() {
        super();
    }

    public SetDateTimeCommand(Date dateTime) {
        super();
        // Rejecting null keeps the choice between the two forms tied to the constructor used.
        if(dateTime == null) {
            throw new IllegalArgumentException("dateTime must not be 'null' as argument to this constructor.");
        }
        this.dateTime = dateTime;

    }

	@Override
	protected final ApduCommand buildCommand() {
        if(dateTime == null){
            // no date and time to set: send the command without data
            return createCommand((byte) 0xD0, (byte) 0x10, (byte) 0x00, (byte) 0x00);
        }

        // Both tags are built from the same Date value.
        TagTransactionDate tagDate = TagTransactionDate.create(dateTime);
        TagTransactionTime tagTime = TagTransactionTime.create(dateTime);
        TagMpiVipaTemplateCommand tlpCommand = new TagMpiVipaTemplateCommand(tagDate, tagTime);

        byte[] data = tlpCommand.serialize();
        return createCommand((byte) 0xD0, (byte) 0x10, (byte) 0x00, (byte) 0x00, data);
	}
}
