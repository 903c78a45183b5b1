// Stands in for the app's passenger back end and its dispatcher: passengers, cards, fares, bookings,
// promo codes, referrals and drivers, kept in memory. The fixed lists come from backend-data.json.
package limoserver;

import com.google.gson.*;

import java.time.YearMonth;
import java.util.*;

/** The back end's state. The entry points are synchronized, as requests come on several threads. */
final class Backend {
    /**
     * roadMiles multiplies straight-line miles by ROAD_FACTOR. Ride Time uses RIDE_MPH and
     * NearestDriverTime uses CITY_MPH; for example, 10 road miles at 30 mph is 20 minutes.
     */
    static final double ROAD_FACTOR = 1.25, RIDE_MPH = 30, CITY_MPH = 20;
    /**
     * Order matters: indices 5 to 8 are the four contact-person keys that the additional-contact
     * action copies with copyOfRange(PROFILE, 5, 9).
     */
    static final String[] PROFILE = {"FirstName", "LastName", "Email", "Phone", "CountryCode", "ContactPersonFirstName",
            "ContactPersonLastName", "ContactPersonEmail", "ContactPersonPhone"};
    /**
     * The keys bookingJson writes, in this order, each converted by typed; createBooking also runs
     * typed on each one to reject non-numeric text.
     */
    static final String[] BOOKING = ("BookingId PassengerId PassengerName PassengerPhone BookingTypeId BookingTypeLocal"
            + " IsRideNow RoundTrip TripNumber PickUpDate ReturnDate NoOfHours NoOfPassengers VehicleTypeId VehicleTypeName"
            + " NoOfSeats FromName FromAddress FromLatitude FromLongitude ToName ToAddress ToLatitude ToLongitude Stop2Name"
            + " Stop2Address Stop2Latitude Stop2Longitude IsAirport AirlineId AirlineName Flight MeetNGreet PickUpSign Comments"
            + " CarSeat CarSeatType1 CarSeatType2 GateNo IsArrival PromoCode DiscountPercentage Fare Distance Time"
            + " BookingStatusId").split(" ");
    /**
     * Keys typed as numbers or booleans although their names don't match typed's suffix and prefix
     * rules; DOUBLES keys left empty by CreateBooking are filled from fare.
     */
    static final Set<String> INTS = Set.of("BookingTypeLocal", "TripNumber", "NoOfHours", "NoOfPassengers", "NoOfSeats",
            "CarSeat", "DiscountPercentage"), DOUBLES = Set.of("Fare", "Distance", "Time"),
            BOOLS = Set.of("RoundTrip", "MeetNGreet");
    /**
     * serializeNulls keeps null members, such as DriverId of an unassigned booking, in JSON
     * written with this Gson.
     */
    static final Gson GSON = new GsonBuilder().serializeNulls().create();
    /**
     * A state's position plus one is its BookingStatusId: pending 1, onlocation 2, inride 3,
     * completed 4. Status 4 counts toward Gold membership and frees the driver.
     */
    static final List<String> STATES = List.of("pending", "onlocation", "inride", "completed");

    /**
     * Read for the fixed lists and GoldRideCount; driver objects in it are changed in place by
     * dispatch (Lat, Lng) and rate (Rating, Ratings).
     */
    final JsonObject data;
    /**
     * Keyed by PassengerId; each object also holds Password and the device fields.
     */
    private final Map<Integer, JsonObject> passengers = new HashMap<>();
    /**
     * Per passenger, newest card first, because addCard inserts at index 0.
     */
    private final Map<Integer, List<JsonObject>> cards = new HashMap<>();
    /**
     * Values are all strings. A TreeMap with increasing ids lets descendingMap walk newest first.
     */
    private final TreeMap<Integer, Map<String, String>> bookings = new TreeMap<>();
    /**
     * Maps a friend's lowercased email to the referrer's id; putIfAbsent keeps the first referrer.
     */
    private final Map<String, Integer> referrals = new HashMap<>();
    /**
     * Upper-cased promo codes each passenger has put on a booking.
     */
    private final Map<Integer, Set<String>> usedCodes = new HashMap<>();
    /**
     * How many refer-kind codes each passenger has booked with; promo allows another only while
     * signed-up referrals exceed this.
     */
    private final Map<Integer, Integer> referDiscounts = new HashMap<>();
    /**
     * GetEstimateFare reports nextBookingId but only CreateBooking advances it.
     */
    private int nextPassengerId = 1, nextCardId = 501, nextBookingId = 1001;

    Backend(JsonObject data) {
        this.data = data;
    }

    /**
     * Maps an action name and its string parameters to a JSON reply. Errors are thrown as fail
     * exceptions carrying a user-facing message. base prefixes image URLs.
     */
    synchronized JsonElement handle(String action, Map<String, String> q, String base) {
        return switch (action) {
            case "LoginPassenger" -> {
                JsonObject p = byEmail(s(q, "Email"));
                // The null check runs first; an unknown email and a wrong password give the same
                // message.
                if (p == null || !str(p, "Password").equals(s(q, "Password")))
                    throw fail("Invalid email or password");
                // copy writes only keys present in the request, so absent device fields keep their
                // old values.
                copy(p, q, "DeviceToken", "DeviceType");
                yield passengerJson(p);
            }
            case "CreatePassenger" -> createPassenger(q);
            case "sendPasswordToPassengerEmail" -> {
                if (byEmail(s(q, "Email")) == null) throw fail("No account uses this email");
                yield o("Status", "Success");
            }
            case "GetPassengerInfo" -> passengerJson(passenger(q));
            case "UpdatePassengerProfile" -> {
                // checkEmail rejects a malformed email before the lookup. A passenger may resubmit
                // their own email.
                JsonObject p = passenger(q), other = byEmail(checkEmail(s(q, "Email")));
                if (other != null && other != p) throw fail("This email is used by another account");
                yield updateProfile(p, q, PROFILE);
            }
            case "UpdatePassengerAdditionalContactInformation" -> {
                if (s(q, "ContactPersonFirstName").isBlank() || s(q, "ContactPersonEmail").isBlank())
                    throw fail("Enter the contact person's name and email");
                // Copies only the four contact-person keys; the other profile fields stay as they
                // are.
                yield updateProfile(passenger(q), q, Arrays.copyOfRange(PROFILE, 5, 9));
            }
            case "GetTermAndConditions" -> texts("Terms");
            case "GetFAQ" -> texts("FAQ");
            case "GetAirlineList" -> data.get("Airlines");
            // BookingIdToBeInserted matches the next CreateBooking only if no other booking is
            // created in between.
            case "GetEstimateFare" -> put(fare(q), "BookingIdToBeInserted", nextBookingId);
            case "GetAdditionalServiceByVehicleTypeId" -> {
                JsonObject vt = vehicleType(i(q, "VehicleTypeId"));
                // MeetNGreetPrice must be numeric in the data file; ChildSeatPrice is passed
                // through unchanged.
                yield o("MeetNGreetPrice", num(vt, "MeetNGreetPrice"), "ChildSeatPrice", vt.get("ChildSeatPrice"));
            }
            case "AddNewCreditCard" -> addCard(q);
            // An unknown passenger gets an empty array here, not an error.
            case "GetCreditCardInfoByPassengerId" -> GSON.toJsonTree(cards.getOrDefault(i(q, "PassengerId"), List.of()));
            case "IsEligibleForDiscount" -> promo(q);
            case "ReferAFriend" -> {
                int pid = id(passenger(q));
                String email = checkEmail(s(q, "Email")).toLowerCase();
                if (byEmail(email) != null) throw fail("This friend already has an account");
                // putIfAbsent returns the earlier referrer, so a second referral of the same email
                // fails and the first stays.
                if (referrals.putIfAbsent(email, pid) != null) throw fail("This friend has already been referred");
                yield o("Status", "Success");
            }
            // Counts only referred friends who have since created an account.
            case "RefferalCount" -> o("Status", "Success", "Count", registeredReferrals(id(passenger(q))));
            case "RateDriver" -> rate(q);
            case "CancelFeedback" -> {
                // With feedback closed, status skips this booking and rate refuses it.
                booking(q).put("FeedbackClosed", "true");
                yield o("Status", "Success");
            }
            case "GetGoldMembershipStatus" -> {
                int pid = id(passenger(q));
                long done = bookings.values().stream().filter(b -> i(b, "PassengerId") == pid && i(b, "BookingStatusId") == 4).count();
                // For example, with GoldRideCount 10 and 3 completed rides, 7 are left; the count
                // is clamped at 0.
                long left = Math.max(0, (int) num(data, "GoldRideCount") - done);
                yield o("Status", "Success", "Count", left, "Message", left == 0 ? "Congratulations, you are now a Gold Member."
                        : "Only " + left + " more rides to become a Gold Member.");
            }
            case "GetBookingById" -> bookingJson(booking(q), base);
            // Newest first; an unknown PassengerId yields an empty list.
            case "GetPassengerBookings" -> GSON.toJsonTree(bookings.descendingMap().values().stream()
                    .filter(b -> i(b, "PassengerId") == i(q, "PassengerId")).map(b -> bookingJson(b, base)).toList());
            case "GetVehicleTypes" -> {
                JsonArray r = new JsonArray();
                // Missing coordinates read as 0.
                double lat = d(q, "Latitude"), lng = d(q, "Longitude");
                for (JsonElement e : data.getAsJsonArray("VehicleTypes")) {
                    JsonObject vt = e.getAsJsonObject(), dr = nearestFreeDriver((int) num(vt, "VehicleTypeId"), lat, lng);
                    r.add(o("VehicleTypeId", vt.get("VehicleTypeId"), "Name", vt.get("Name"), "NoOfSeats", vt.get("NoOfSeats"),
                            "VehicleTypeImage", image(base, vt, "Image"), "NearestDriverTime", dr == null ? -1
                                    : Math.round(roadMiles(lat, lng, num(dr, "Lat"), num(dr, "Lng")) / CITY_MPH * 60)));
                }
                yield r;
            }
            case "CreateBooking" -> createBooking(q);
            case "GetBookingStatus" -> status(q, base);
            default -> throw fail("Unknown action");
        };
    }

    /** The dispatcher's side: gives the booking a driver when it has none and moves it to the state. */
    synchronized JsonObject dispatch(String bookingId, String state, String base) {
        Map<String, String> b = booking(Map.of("BookingId", bookingId));
        // An unknown state gives indexOf -1, so st is 0.
        int st = STATES.indexOf(state) + 1;
        if (st == 0) throw fail("Unknown state " + state + ", use one of " + STATES);
        // The driver is chosen once, nearest free to the pickup, and its id is stored as a string;
        // later calls reuse it.
        JsonObject dr = driver(b);
        if (dr == null) {
            dr = nearestFreeDriver(i(b, "VehicleTypeId"), d(b, "FromLatitude"), d(b, "FromLongitude"));
            if (dr == null) throw fail("No driver is free for this vehicle type");
            b.put("DriverId", str(dr, "DriverId"));
        }
        b.put("BookingStatusId", String.valueOf(st));
        // onlocation moves the driver to the pickup and completed moves it to the drop-off. This
        // is skipped when that point is absent (0,0).
        String at = st == 2 ? "From" : st == 4 ? "To" : null;
        if (at != null && hasPoint(b, at)) put(dr, "Lat", d(b, at + "Latitude"), "Lng", d(b, at + "Longitude"));
        return bookingJson(b, base);
    }

    private JsonObject createPassenger(Map<String, String> q) {
        // checkEmail validates before the duplicate check.
        if (byEmail(checkEmail(s(q, "Email"))) != null) throw fail("An account with this email already exists");
        if (s(q, "FirstName").isBlank() || s(q, "Password").isEmpty()) throw fail("Enter your name and a password");
        JsonObject p = o("PassengerId", nextPassengerId++);
        // Every profile key starts as a string, so later str calls find a value; CountryCode
        // defaults to +1.
        for (String k : PROFILE) p.addProperty(k, k.equals("CountryCode") ? "+1" : "");
        copy(p, q, "Password", "DeviceId", "DeviceToken", "Latitude", "Longitude", "IsAdditionalContact");
        passengers.put(id(p), p);
        // Fills the profile from the request and returns the reply shape.
        return updateProfile(p, q, PROFILE);
    }

    private JsonObject updateProfile(JsonObject p, Map<String, String> q, String... keys) {
        // A contact email is validated only when one is sent.
        if (!s(q, "ContactPersonEmail").isEmpty()) checkEmail(s(q, "ContactPersonEmail"));
        copy(p, q, keys);
        // Keeps digits only, for example "(555) 123-4567" becomes "5551234567".
        p.addProperty("Phone", str(p, "Phone").replaceAll("\\D", ""));
        if (str(p, "CountryCode").isEmpty()) p.addProperty("CountryCode", "+1");
        return passengerJson(p);
    }

    private JsonObject passengerJson(JsonObject p) {
        JsonObject r = o("PassengerId", p.get("PassengerId"));
        for (String k : PROFILE) r.add(k, p.get(k));
        // True while no contact email is stored; the key's spelling is sent as is.
        return put(r, "IsAddtionalContactRequired", str(p, "ContactPersonEmail").isEmpty());
    }

    private JsonObject addCard(Map<String, String> q) {
        int pid = id(passenger(q));
        String number = s(q, "CardNumber").replaceAll("[ -]", "");
        // Spaces and dashes are removed first; 12 to 19 digits that pass the Luhn check are
        // accepted.
        if (!number.matches("\\d{12,19}") || !luhn(number)) throw fail("Invalid credit card number");
        if (!s(q, "SecurityCode").matches("\\d{3,4}")) throw fail("Invalid security code");
        String[] mmyy = s(q, "ExpirationDate").split("/");
        YearMonth exp;
        try {
            // The last part is the year and the first is the month: "7/27" and "07/2027" both give
            // July 2027. A bad number or month throws a RuntimeException, which is caught below.
            int year = Integer.parseInt(mmyy[mmyy.length - 1].trim());
            exp = YearMonth.of(year < 100 ? 2000 + year : year, Integer.parseInt(mmyy[0].trim()));
        } catch (RuntimeException e) {
            throw fail("Invalid expiration date, use MM/yy");
        }
        // A card expiring this month is still accepted.
        if (exp.isBefore(YearMonth.now())) throw fail("This card has expired");
        int id = nextCardId++;
        // Only the last four digits are kept; the new card goes first.
        cards.computeIfAbsent(pid, k -> new ArrayList<>()).add(0, o("ANetPaymentProfileId", id, "CardType", s(q, "CardType"),
                "CreditCardMasked", number.substring(number.length() - 4),
                "ExpirationDateTimeString", String.format("%02d/%02d", exp.getMonthValue(), exp.getYear() % 100)));
        // For example, passenger 3 gets "900003".
        return o("CustomerProfileId", String.valueOf(900000 + pid), "PaymentProfileId", String.valueOf(id));
    }

    /**
     * Doubles every second digit from the right and subtracts 9 from results over 9. For
     * "4111111111111111": 8 + 14 + 8 = 30, which is valid.
     */
    static boolean luhn(String number) {
        int sum = 0;
        for (int k = 0; k < number.length(); k++) {
            int digit = number.charAt(number.length() - 1 - k) - '0';
            if (k % 2 == 1 && (digit *= 2) > 9) digit -= 9;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** Fare, Distance (road miles) and Time (minutes) of a ride, from the vehicle type's rates. */
    private JsonObject fare(Map<String, String> q) {
        JsonObject vt = vehicleType(i(q, "VehicleTypeId"));
        boolean hourly = i(q, "BookingTypeId") == 2, to = hasPoint(q, "To");
        // A pickup is always needed; a drop-off only for non-hourly rides.
        if (!hasPoint(q, "From") || !hourly && !to) throw fail("Choose the pickup and drop-off locations");
        if (hourly && i(q, "NoOfHours") < 1) throw fail("Choose the number of hours");
        // Miles are rounded to 2 places before pricing and stay 0 without a drop-off.
        double miles = to ? round(roadMiles(d(q, "FromLatitude"), d(q, "FromLongitude"), d(q, "ToLatitude"), d(q, "ToLongitude")), 2) : 0;
        double fare = hourly ? num(vt, "Hourly") * i(q, "NoOfHours") : num(vt, "BaseFare") + num(vt, "PerMile") * miles;
        return o("Fare", round(fare, 2), "Distance", miles, "Time", round(miles / RIDE_MPH * 60, 1));
    }

    private JsonObject createBooking(Map<String, String> q) {
        JsonObject p = passenger(q);
        int pid = id(p), card = i(q, "PaymentProfileId");
        // PaymentProfileId must name one of this passenger's cards.
        if (cards.getOrDefault(pid, List.of()).stream().noneMatch(c -> num(c, "ANetPaymentProfileId") == card))
            throw fail("Add a credit card before booking");
        // Every request parameter is kept as a string, including ones outside BOOKING.
        Map<String, String> b = new HashMap<>(q);
        for (String k : BOOKING) typed(b, k);
        JsonObject vt = vehicleType(i(q, "VehicleTypeId")), fare = fare(q);
        // Fare, Distance and Time sent by the client take precedence; empty ones come from fare.
        for (String k : DOUBLES) if (s(q, k).isEmpty()) b.put(k, fare.get(k).getAsString());
        if (s(q, "PassengerName").isBlank()) b.put("PassengerName", str(p, "FirstName") + " " + str(p, "LastName"));
        // For example "+1-5551234567".
        if (s(q, "PassengerPhone").isBlank()) b.put("PassengerPhone", str(p, "CountryCode") + "-" + str(p, "Phone"));
        int id = nextBookingId++;
        // These server-set values overwrite any sent with the request.
        b.putAll(Map.of("BookingId", String.valueOf(id), "BookingStatusId", "1", "VehicleTypeName", str(vt, "Name"),
                "NoOfSeats", str(vt, "NoOfSeats")));
        String code = s(q, "PromoCode").trim().toUpperCase();
        JsonObject promo = find("PromoCodes", "Code", code);
        // Any non-empty code is recorded, even one not found in PromoCodes; promo is not rechecked
        // here.
        if (!code.isEmpty()) usedCodes.computeIfAbsent(pid, k -> new HashSet<>()).add(code);
        if (promo != null && str(promo, "Kind").equals("refer")) referDiscounts.merge(pid, 1, Integer::sum);
        bookings.put(id, b);
        return o("Status", "Success", "BookingId", id);
    }

    private JsonObject bookingJson(Map<String, String> b, String base) {
        JsonObject r = new JsonObject(), dr = driver(b);
        // Missing numeric keys come out as 0, other strings as "".
        for (String k : BOOKING) put(r, k, typed(b, k));
        // Without a driver, the driver fields are JSON null and the photo is null.
        return put(r, "VehicleTypeImage", image(base, vehicleType(i(b, "VehicleTypeId")), "Image"), "DriverId", f(dr, "DriverId"),
                "DriverFirstName", f(dr, "FirstName"), "DriverPhone", f(dr, "Phone"), "VehicleLicense", f(dr, "License"),
                "DriverPhotoPath", image(base, dr, "Photo"));
    }

    /**
     * The passenger's latest ride whose feedback is still open: a ride now, or a ride for later
     * that the dispatcher has moved past pending.
     */
    private JsonObject status(Map<String, String> q, String base) {
        for (Map<String, String> b : bookings.descendingMap().values()) {
            // Skips other passengers, rides for later still pending, and bookings with closed
            // feedback; && binds tighter than ||.
            if (i(b, "PassengerId") != i(q, "PassengerId") || !Boolean.parseBoolean(s(b, "IsRideNow")) && i(b, "BookingStatusId") == 1 || b.containsKey("FeedbackClosed"))
                continue;
            JsonObject dr = driver(b);
            return o("BookingId", i(b, "BookingId"), "BookingStatusId", i(b, "BookingStatusId"), "DriverId", f(dr, "DriverId"),
                    "Driver", dr == null ? null : str(dr, "FirstName") + " " + str(dr, "LastName"),
                    "DriverPhone", f(dr, "Phone"), "VehicleType", s(b, "VehicleTypeName"), "VehicleLicense", f(dr, "License"),
                    "DriverPhotoPath", image(base, dr, "Photo"), "VehiclePhoto", image(base, dr, "VehiclePhoto"),
                    "Rating", dr == null ? 0.0 : num(dr, "Rating"), "FromLatitude", d(b, "FromLatitude"),
                    "FromLongitude", d(b, "FromLongitude"), "ToLatitude", d(b, "ToLatitude"), "ToLongitude", d(b, "ToLongitude"));
        }
        // Reached when no booking of the passenger qualifies.
        throw fail("No ride in progress");
    }

    private JsonObject rate(Map<String, String> q) {
        Map<String, String> b = booking(q);
        double rating = d(q, "Rating");
        // Accepts 1 to 5 inclusive.
        if (rating < 1 || rating > 5) throw fail("Give a rating from 1 to 5");
        JsonObject dr = driver(b);
        if (dr == null) throw fail("This ride has no driver yet");
        if (b.containsKey("FeedbackClosed")) throw fail("The feedback of this ride is already closed");
        int n = (int) num(dr, "Ratings");
        // Running mean: 4.5 over 2 ratings plus a 3 gives (9 + 3) / 3 = 4.0.
        put(dr, "Rating", round((num(dr, "Rating") * n + rating) / (n + 1), 2), "Ratings", n + 1);
        // Stores the rating on the booking and closes its feedback, so it can be rated once.
        b.putAll(Map.of("Rating", String.valueOf(rating), "RatingComments", s(q, "Comments"), "FeedbackClosed", "true"));
        return o("Status", "Success", "Message", "Thank you for your feedback");
    }

    private JsonObject promo(Map<String, String> q) {
        int pid = id(passenger(q));
        // Normalized the same way as in createBooking, so usedCodes matches.
        String code = s(q, "PromoCode").trim().toUpperCase();
        JsonObject promo = find("PromoCodes", "Code", code);
        if (promo == null) throw fail("Invalid promo code");
        if (usedCodes.getOrDefault(pid, Set.of()).contains(code)) throw fail("You have already used this promo code");
        boolean first = str(promo, "Kind").equals("first");
        // A "first" code is refused once the passenger has any booking, whatever its status.
        if (first && bookings.values().stream().anyMatch(b -> i(b, "PassengerId") == pid))
            throw fail("This promo code is for your first ride only");
        // Each refer discount needs one signed-up referral not yet spent; for example, 2 signups
        // and 1 used allows one more.
        if (!first && registeredReferrals(pid) <= referDiscounts.getOrDefault(pid, 0))
            throw fail("Refer a friend who signs up to use this promo code");
        return o("Status", "Success", first ? "DiscountFirstPercentage" : "DiscountReferPercentage", promo.get("Percentage"));
    }

    /** The item of the data file's list whose key has the value (ignoring case), or null. */
    private JsonObject find(String list, String key, Object value) {
        for (JsonElement e : data.getAsJsonArray(list))
            if (e.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(String.valueOf(value))) return e.getAsJsonObject();
        return null;
    }

    private long registeredReferrals(int pid) {
        // A referral counts only once its email belongs to an account.
        return referrals.entrySet().stream().filter(e -> e.getValue() == pid && byEmail(e.getKey()) != null).count();
    }

    private JsonArray texts(String list) {
        JsonArray r = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject t = e.getAsJsonObject();
            r.add(o("Title", t.get("Title"), "Content", t.get("Content")));
        }
        return r;
    }

    /** The nearest driver of the type not busy with a booking that isn't completed, or null. */
    private JsonObject nearestFreeDriver(int vehicleTypeId, double lat, double lng) {
        // Busy means named on any booking whose status is not 4; the nearest by road miles wins.
        return data.getAsJsonArray("Drivers").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(dr -> num(dr, "VehicleTypeId") == vehicleTypeId && bookings.values().stream()
                        .noneMatch(b -> str(dr, "DriverId").equals(b.get("DriverId")) && i(b, "BookingStatusId") != 4))
                .min(Comparator.comparingDouble(dr -> roadMiles(lat, lng, num(dr, "Lat"), num(dr, "Lng")))).orElse(null);
    }

    private JsonObject driver(Map<String, String> b) {
        // Gives null when the booking has no DriverId.
        return find("Drivers", "DriverId", b.get("DriverId"));
    }

    private JsonObject vehicleType(int id) {
        return known(find("VehicleTypes", "VehicleTypeId", id), "vehicle type");
    }

    private JsonObject passenger(Map<String, String> q) {
        return known(passengers.get(i(q, "PassengerId")), "passenger");
    }

    private Map<String, String> booking(Map<String, String> q) {
        return known(bookings.get(i(q, "BookingId")), "booking");
    }

    /**
     * Turns a missing lookup into a fail with "Unknown " and the kind.
     */
    static <T> T known(T value, String what) {
        if (value == null) throw fail("Unknown " + what);
        return value;
    }

    private JsonObject byEmail(String email) {
        for (JsonObject p : passengers.values())
            if (str(p, "Email").equalsIgnoreCase(email.trim())) return p;
        return null;
    }

    static String checkEmail(String email) {
        // Requires non-space text, one @, and a dot after it.
        if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("Enter a valid email address");
        return email.trim();
    }

    static double roadMiles(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        // Haversine: 0.1° of latitude is about 6.91 miles at radius 3958.8; × 1.25 gives about
        // 8.64 road miles.
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 3958.8 * Math.asin(Math.sqrt(a)) * ROAD_FACTOR;
    }

    static double round(double v, int places) {
        double f = Math.pow(10, places);
        // For example round(8.637, 2) is 8.64.
        return Math.round(v * f) / f;
    }

    static String image(String base, JsonObject o, String key) {
        // For example base + "/images/" + the stored name + ".png"; null without an object.
        return o == null ? null : base + "/images/" + o.get(key).getAsString() + ".png";
    }

    /** A stored booking value with the type of the booking object's key (ints, doubles, booleans, strings). */
    static Object typed(Map<String, String> b, String k) {
        String v = s(b, k);
        // Checked in order: coordinates and DOUBLES, then Id suffix and INTS, then Is prefix and
        // BOOLS. An empty IsArrival or GateNo gives null; other empty booleans give false.
        if (k.endsWith("itude") || DOUBLES.contains(k)) return d(b, k);
        if (k.endsWith("Id") || INTS.contains(k)) return i(b, k);
        if (k.startsWith("Is") || BOOLS.contains(k)) return v.isEmpty() && k.equals("IsArrival") ? null : Boolean.valueOf(v);
        return v.isEmpty() && k.equals("GateNo") ? null : v;
    }

    static boolean hasPoint(Map<String, String> q, String prefix) {
        // A missing point, or one at exactly 0,0, counts as absent.
        return d(q, prefix + "Latitude") != 0 || d(q, prefix + "Longitude") != 0;
    }

    static String s(Map<String, String> q, String k) {
        String v = q.get(k);
        return v == null ? "" : v;
    }

    static int i(Map<String, String> q, String k) {
        // Truncates through d: "2.7" gives 2 and blank gives 0.
        return (int) d(q, k);
    }

    static double d(Map<String, String> q, String k) {
        try {
            // Blank gives 0; unparsable text fails, naming the key.
            return s(q, k).isBlank() ? 0 : Double.parseDouble(s(q, k).trim());
        } catch (NumberFormatException e) {
            throw fail("Invalid value for " + k);
        }
    }

    static double num(JsonObject o, String k) {
        return o.get(k).getAsDouble();
    }

    static String str(JsonObject o, String k) {
        return o.get(k).getAsString();
    }

    static int id(JsonObject passenger) {
        return (int) num(passenger, "PassengerId");
    }

    static JsonElement f(JsonObject o, String k) {
        // JSON null when there is no object, so the key is still written.
        return o == null ? JsonNull.INSTANCE : o.get(k);
    }

    static void copy(JsonObject p, Map<String, String> q, String... keys) {
        for (String k : keys) if (q.containsKey(k)) p.addProperty(k, q.get(k));
    }

    static JsonObject o(Object... kv) {
        return put(new JsonObject(), kv);
    }

    static JsonObject put(JsonObject o, Object... kv) {
        // Takes key/value pairs; each value is turned into JSON by Gson, with null becoming JSON
        // null.
        for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], GSON.toJsonTree(kv[k + 1]));
        return o;
    }

    static JsonObject error(String message) {
        // The failure reply shape, Status Failed with the message.
        return o("Status", "Failed", "ErrorMessage", message);
    }

    static IllegalArgumentException fail(String message) {
        // The message is meant for the user, as handle's callers see it.
        return new IllegalArgumentException(message);
    }
}
