/*
 * Builds material identifiers in one of two ways, fixed by the constructor used: a random UUID
 * string, or a concatenation of a prefix, the current time and a running counter. The counter is
 * static, so all composing generators draw from one sequence.
 */
package de.melletor.eiframe.emulation;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class SubstrateGenerator {

    private SubstrateGeneratorMode generationMode;
    private String prefix = "";
    private SimpleDateFormat dateFormatter = null;
    private DecimalFormat counterFormatter = null;
    /**
     * Shared by every instance, so counter values keep rising across generators instead of
     * restarting per object.
     */
    private static long materialCounter = 0;

    public SubstrateGenerator() {
        this.generationMode = SubstrateGeneratorMode.GUID;
    }

    public SubstrateGenerator(String prefix, String dateFormat, String counterFormat) {
        this.generationMode = SubstrateGeneratorMode.COMPOSE;
        this.prefix = prefix;

        // An invalid date or number pattern throws IllegalArgumentException here, at construction,
        // rather than at generation time.
        this.dateFormatter = new SimpleDateFormat(dateFormat);
        this.counterFormatter = new DecimalFormat(counterFormat);
    }

    public String generateSubstrateID() {
        String result = "";

        switch (this.generationMode) {
        case COMPOSE:
            result += this.prefix;
            result += this.dateFormatter.format(new Date());
            // Pre-increment makes the first ID use 1; with counterFormat "0000" the first two
            // suffixes are "0001" and "0002".
            result += this.counterFormatter.format(++materialCounter);
            break;
        case GUID:
            result += UUID.randomUUID().toString();
            break;
        }

        return result;
    }

}
