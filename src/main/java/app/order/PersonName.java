package app.order;

/**
 * A two-part name; for a curbside vehicle the last name holds the make and model and the first
 * name the colour.
 */
public class PersonName {
    private final String lastName;
    private final String firstName;

    public PersonName(String lastName, String firstName) {
        this.lastName = lastName;
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Colour then make and model, e.g. "Red Honda Civic".
     */
    public String getVehicleDetails() {
        // trim removes the space when one part is empty; for example, "" and "Honda Civic" give
        // "Honda Civic".
        return (firstName + " " + lastName).trim();
    }
}
