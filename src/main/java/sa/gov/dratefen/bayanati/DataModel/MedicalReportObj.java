/*
 * Holds one medical report as seventeen string fields, including the request and report numbers,
 * the date range and sick leave day count, the issuing organization, the patient and visit dates,
 * a committee reason, and the attending and alternate physicians. All fields are filled by one
 * constructor and read through getters; there are no setters. Dates and the day count are kept as
 * text and are not parsed or checked against each other.
 */
package sa.gov.dratefen.bayanati.DataModel;

public class MedicalReportObj {


    String RequestNo;
    String FromDateStr;
    String ToDateStr;
    /**
     * Kept as a string, so it is not derived from or compared with FromDateStr and ToDateStr.
     */
    String SickLeaveDays;
    String OrganizationType;
    String OrganizationName;
    /**
     * The getter getModicalReportNo uses this same spelling, so renaming either one means renaming
     * both.
     */
    String ModicalReportNo;
    String PatientName;
    String SickLeaveDateStr;
    String VisitDateStr;
    String DischargeDateStr;
    String ConsultationDateStr;
    String MedicalCommitteeReason;
    String AttendingPhysicianName;
    String AttendingPhysicianPosition;
    String AlternatePhysicianName;
    String AlternatePhysicianPosition;


    /**
     * Takes seventeen Strings in field order; because all share one type, a misplaced argument
     * compiles and is stored silently, and null values are kept as null.
     */
    public MedicalReportObj(String requestNo, String fromDateStr, String toDateStr, String sickLeaveDays, String organizationType, String organizationName, String modicalReportNo, String patientName, String sickLeaveDateStr, String visitDateStr, String dischargeDateStr, String consultationDateStr, String medicalCommitteeReason, String attendingPhysicianName, String attendingPhysicianPosition, String alternatePhysicianName, String alternatePhysicianPosition) {
        RequestNo = requestNo;
        FromDateStr = fromDateStr;
        ToDateStr = toDateStr;
        SickLeaveDays = sickLeaveDays;
        OrganizationType = organizationType;
        OrganizationName = organizationName;
        ModicalReportNo = modicalReportNo;
        PatientName = patientName;
        SickLeaveDateStr = sickLeaveDateStr;
        VisitDateStr = visitDateStr;
        DischargeDateStr = dischargeDateStr;
        ConsultationDateStr = consultationDateStr;
        MedicalCommitteeReason = medicalCommitteeReason;
        AttendingPhysicianName = attendingPhysicianName;
        AttendingPhysicianPosition = attendingPhysicianPosition;
        AlternatePhysicianName = alternatePhysicianName;
        AlternatePhysicianPosition = alternatePhysicianPosition;
    }

    public String getRequestNo() {
        return RequestNo;
    }

    public String getFromDateStr() {
        return FromDateStr;
    }

    public String getToDateStr() {
        return ToDateStr;
    }

    public String getSickLeaveDays() {
        return SickLeaveDays;
    }

    public String getOrganizationType() {
        return OrganizationType;
    }

    public String getOrganizationName() {
        return OrganizationName;
    }

    public String getModicalReportNo() {
        return ModicalReportNo;
    }

    public String getPatientName() {
        return PatientName;
    }

    public String getSickLeaveDateStr() {
        return SickLeaveDateStr;
    }

    public String getVisitDateStr() {
        return VisitDateStr;
    }

    public String getDischargeDateStr() {
        return DischargeDateStr;
    }

    public String getConsultationDateStr() {
        return ConsultationDateStr;
    }

    public String getMedicalCommitteeReason() {
        return MedicalCommitteeReason;
    }

    public String getAttendingPhysicianName() {
        return AttendingPhysicianName;
    }

    public String getAttendingPhysicianPosition() {
        return AttendingPhysicianPosition;
    }

    public String getAlternatePhysicianName() {
        return AlternatePhysicianName;
    }

    public String getAlternatePhysicianPosition() {
        return AlternatePhysicianPosition;
    }
}
