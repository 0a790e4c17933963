-- Schema of the console database (PostgreSQL 15).
-- The console reaches it only through com.minezo.iwss.policy.JdbcHelper, which runs the
-- statements ui_<Name>.sql of this directory; the replication servlet ManageConfigurationReplicate
-- uses tb_configuration_replication with SQL of its own.
-- Column names are written as the callers read them; PostgreSQL folds them to lower case and
-- the JDBC driver matches result columns without regard to case.
-- Loading it again keeps the data: tables are created only where missing and seed rows only
-- where absent.
--
-- Policy type ids (TypeID) as the descriptor files name them ("policy_type_id"):
--   1 URL filtering        IWSSPIUrlFilter.dsc [policy]         (ui_GetURLFPolicy.sql)
--   2 HTTP virus scan      IWSSPIScanVsapi.dsc [http]
--   3 FTP virus scan       IWSSPIScanVsapi.dsc [ftp]
--   4 Java applet security IWSSPIJavascan.dsc [policy]
--   5 IM and P2P           named only by the main of gui/Get_Default_Policyid_Info
--   6 HTTPS decryption     IWSSPIUrlFilter.dsc [httpsdecrypting-policy]
--   8 Application control  intscan.ini [app-control]
--   9 HTTP inspection      IWSSPISigScan.dsc [policy] (IMP2PRule reads the same key)
--  10 DLP                  fixed in DLPScanRule and DLPPolicyUpdate
--  11 FTP DLP              fixed in updatedlppolicy (ftpupdatedlprule)
-- 101 Access quota         intscan.ini [Policy] Access_Quota_Policy_Type
-- (all but 5 are the ids of gui/servlet/PolicyHelper)

-- one row per policy type: its time to live
CREATE TABLE IF NOT EXISTS tb_policy_type (
    TypeID      integer PRIMARY KEY,
    TypeName    varchar(64) NOT NULL DEFAULT '',
    TimeToLive  integer NOT NULL DEFAULT 90
);

-- PolicyKind: 0 a policy of the list, 1 the global (default) policy of its type, 2 the guest
-- policy of its type
CREATE TABLE IF NOT EXISTS tb_policy (
    PolicyID          serial PRIMARY KEY,
    TypeID            integer NOT NULL,
    PolicyKind        integer NOT NULL DEFAULT 0,
    PolicyName        varchar(256) NOT NULL DEFAULT '',
    Note              varchar(1024) NOT NULL DEFAULT '',
    IsEnable          integer NOT NULL DEFAULT 1,
    Source            varchar(64) NOT NULL DEFAULT '',
    CreationTime      timestamp(0) NOT NULL DEFAULT localtimestamp(0),
    LastModifiedTime  timestamp(0) NOT NULL DEFAULT localtimestamp(0)
);
CREATE INDEX IF NOT EXISTS tb_policy_type_idx ON tb_policy (TypeID, PolicyKind);

-- the accounts a policy applies to; Priority orders the policy list of a type
CREATE TABLE IF NOT EXISTS tb_policy_entity (
    EntityID    serial PRIMARY KEY,
    PolicyID    integer NOT NULL REFERENCES tb_policy ON DELETE CASCADE,
    EntityType  integer NOT NULL,
    EntityName  varchar(512) NOT NULL,
    Priority    integer NOT NULL DEFAULT 0
);
CREATE INDEX IF NOT EXISTS tb_policy_entity_policy_idx ON tb_policy_entity (PolicyID);
-- an account is in a policy once
CREATE UNIQUE INDEX IF NOT EXISTS tb_policy_entity_account_idx ON tb_policy_entity (PolicyID, EntityType, EntityName);

CREATE TABLE IF NOT EXISTS tb_time_period (
    PeriodID     serial PRIMARY KEY,
    PeriodName   varchar(256) NOT NULL DEFAULT '',
    PeriodTime   varchar(1024) NOT NULL DEFAULT '',
    Description  varchar(1024) NOT NULL DEFAULT '',
    Source       varchar(64) NOT NULL DEFAULT ''
);

-- ActiveTime: 1 work time, 0 leisure time, 247 all day; RuleValue "key=value|key=value|..."
-- TimePeriodID: a tb_time_period row, or -1 (always)
CREATE TABLE IF NOT EXISTS tb_rule (
    RuleID        serial PRIMARY KEY,
    PolicyID      integer NOT NULL REFERENCES tb_policy ON DELETE CASCADE,
    TimePeriodID  integer NOT NULL DEFAULT -1,
    ActiveTime    integer NOT NULL,
    RuleValue     text NOT NULL DEFAULT '',
    UNIQUE (PolicyID, ActiveTime)
);

-- approved lists; ListType: 1 URL, 2 file name, 100 custom URL category
CREATE TABLE IF NOT EXISTS tb_approved_list (
    ListID         serial PRIMARY KEY,
    ListType       integer NOT NULL,
    ListTableName  varchar(256) NOT NULL DEFAULT '',
    Source         varchar(64) NOT NULL DEFAULT '',
    Version        integer NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS tb_url_list_entry (
    URLEntryID  serial PRIMARY KEY,
    ListID      integer NOT NULL REFERENCES tb_approved_list ON DELETE CASCADE,
    URL         varchar(2048) NOT NULL,
    IsEnable    integer NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS tb_file_list_entry (
    FileEntryID  serial PRIMARY KEY,
    ListID       integer NOT NULL REFERENCES tb_approved_list ON DELETE CASCADE,
    FileName     varchar(2048) NOT NULL,
    IsEnable     integer NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS tb_custom_category_entry (
    CustomCategoryURLEntryID  serial PRIMARY KEY,
    ListID                    integer NOT NULL REFERENCES tb_approved_list ON DELETE CASCADE,
    CustomCategoryURL         varchar(2048) NOT NULL,
    IsEnable                  integer NOT NULL DEFAULT 1
);

-- the approved list of each list type that a policy uses
CREATE TABLE IF NOT EXISTS tb_policy_list (
    PolicyID  integer NOT NULL REFERENCES tb_policy ON DELETE CASCADE,
    ListType  integer NOT NULL,
    ListID    integer NOT NULL,
    PRIMARY KEY (PolicyID, ListType)
);

-- users of URL filtering time quotas, as the proxy records them: Consumption and ExtraQuota in
-- seconds, RuleID the tb_rule row whose "time_quota" (e.g. "2h", "30m") applies; a user violates
-- it once Consumption reaches the quota plus ExtraQuota
CREATE TABLE IF NOT EXISTS tb_time_quota_user (
    Digest       varchar(128) PRIMARY KEY,
    EntityName   varchar(512) NOT NULL DEFAULT '',
    RuleID       integer NOT NULL,
    ExtraQuota   integer NOT NULL DEFAULT 0,
    Consumption  integer NOT NULL DEFAULT 0
);

-- report-by lists of the scheduled reports
CREATE TABLE IF NOT EXISTS tb_report_by (
    id           serial PRIMARY KEY,
    period       integer NOT NULL,
    category     integer NOT NULL,
    entity_type  integer NOT NULL,
    entity_name  varchar(512) NOT NULL
);

-- DLP compliance templates; tmpl_type 1 built in, 0 customized
CREATE TABLE IF NOT EXISTS tb_dlp_templates (
    tmpl_id           varchar(256) PRIMARY KEY,
    tmpl_displayname  varchar(512) NOT NULL DEFAULT '',
    tmpl_type         integer NOT NULL DEFAULT 0,
    description       text NOT NULL DEFAULT '',
    definition        text NOT NULL DEFAULT ''
);

-- DLP digital assets; da_group 1 entity, 0 keyword dictionary; da_type 1 built in
CREATE TABLE IF NOT EXISTS tb_dlp_digital_assets (
    da_id           varchar(256) PRIMARY KEY,
    da_displayname  varchar(512) NOT NULL DEFAULT '',
    da_group        integer NOT NULL DEFAULT 0,
    da_type         integer NOT NULL DEFAULT 0,
    description     text NOT NULL DEFAULT '',
    definition      text
);

-- administration roles; RoleID 0 is the super administrator
CREATE TABLE IF NOT EXISTS tb_role (
    RoleID           serial PRIMARY KEY,
    RoleName         varchar(256) NOT NULL UNIQUE,
    IsBuiltin        integer NOT NULL DEFAULT 0,
    RoleDescription  varchar(1024) NOT NULL DEFAULT '',
    RoleValue        text NOT NULL DEFAULT '',
    GroupValue       text NOT NULL DEFAULT '',
    EndUsers         text NOT NULL DEFAULT 'all'
);

-- AccountType 0: a local account whose password the native accounts file keeps
CREATE TABLE IF NOT EXISTS tb_account (
    AccountName         varchar(256) PRIMARY KEY,
    CommonName          varchar(256) NOT NULL DEFAULT '',
    AccountType         integer NOT NULL DEFAULT 0,
    RoleID              integer NOT NULL,
    AccountDescription  varchar(1024) NOT NULL DEFAULT '',
    EndUsers            text NOT NULL DEFAULT 'all'
);

-- the menu items that role rights name; Parent 0 is the top level, BindID "0" or "id;id;"
CREATE TABLE IF NOT EXISTS tb_menu (
    MenuID    integer PRIMARY KEY,
    MenuName  varchar(128) NOT NULL UNIQUE,
    BindID    varchar(256) NOT NULL DEFAULT '0',
    Parent    integer NOT NULL DEFAULT 0,
    HasChild  integer NOT NULL DEFAULT 0
);

-- MenuIDs "id;id;"
CREATE TABLE IF NOT EXISTS tb_menu_group (
    GroupID           integer PRIMARY KEY,
    GroupName         varchar(128) NOT NULL,
    GroupDescription  varchar(512) NOT NULL DEFAULT '',
    MenuIDs           varchar(1024) NOT NULL DEFAULT ''
);

-- consoles that receive this console's configuration
CREATE TABLE IF NOT EXISTS tb_replication_device (
    Device          varchar(256) PRIMARY KEY,
    Protocol        varchar(16) NOT NULL DEFAULT '',
    Port            varchar(16) NOT NULL DEFAULT '',
    Password        varchar(512) NOT NULL DEFAULT '',
    Result          varchar(1024) NOT NULL DEFAULT '',
    LastUpdateTime  timestamp(0)
);

-- the source this console receives its configuration from (ManageConfigurationReplicate)
CREATE TABLE IF NOT EXISTS tb_configuration_replication (
    source_ip            varchar(256) NOT NULL DEFAULT '',
    root_password        varchar(512) NOT NULL DEFAULT '',
    scheduled_frequency  integer NOT NULL DEFAULT 0,
    enabled              integer NOT NULL DEFAULT 0
);

-- per account and facet: the log query filter and time range (JSON text)
CREATE TABLE IF NOT EXISTS tb_facet_filter (
    AccountName  varchar(256) NOT NULL,
    FacetName    varchar(256) NOT NULL,
    Filter       text NOT NULL DEFAULT '{}',
    TimeRange    text NOT NULL DEFAULT '{}',
    PRIMARY KEY (AccountName, FacetName)
);

CREATE TABLE IF NOT EXISTS tb_log_favorite (
    FavoriteID    serial PRIMARY KEY,
    FavoriteName  varchar(256) NOT NULL,
    Description   varchar(1024) NOT NULL DEFAULT '',
    LogFilters    text NOT NULL DEFAULT ''
);

-- seed rows: policy types with their global and guest policies
INSERT INTO tb_policy_type (TypeID, TypeName, TimeToLive) VALUES
    (1, 'URL Filtering', 90), (2, 'HTTP Virus Scan', 90), (3, 'FTP Virus Scan', 90),
    (4, 'Applets and ActiveX', 90), (5, 'IM and P2P', 90), (6, 'HTTPS Decryption', 90),
    (8, 'Application Control', 90), (9, 'HTTP Inspection', 90), (10, 'DLP', 90), (11, 'FTP DLP', 90), (101, 'Access Quota', 90)
ON CONFLICT (TypeID) DO NOTHING;

INSERT INTO tb_policy (TypeID, PolicyKind, PolicyName, Note, Source)
SELECT t.TypeID, k.kind, t.TypeName || k.suffix, t.TypeName || k.suffix, 'builtin'
FROM tb_policy_type t
CROSS JOIN (VALUES (1, ' Global Policy'), (2, ' Guest Policy')) AS k (kind, suffix)
WHERE NOT EXISTS (SELECT 1 FROM tb_policy p WHERE p.TypeID = t.TypeID AND p.PolicyKind = k.kind);

-- their rule rows, TimePeriodID -1 (always), in the form the rule classes parse: a policy
-- without them fails in storeRule, and a new policy starts from the global policy's rules.
-- HTTP scan (HTTPScanRule) and applets (MMCRule): ActiveTime 247, no properties. URL filtering
-- (UrlFilterSet) and HTTPS decryption (HttpsDecryptSet): ActiveTime 1 (work) and 0 (leisure),
-- "url_category=" action 0 for the 256 categories in groups of 8. HTTP inspection
-- (InspectionRule): 1 and 0, no filters. Application control (AppCtrlSet): 247, no
-- applications. DLP and FTP DLP (DLPScanRule): 247, no templates and DLPPolicyUpdate's file size
-- limit.
INSERT INTO tb_rule (PolicyID, TimePeriodID, ActiveTime, RuleValue)
SELECT p.PolicyID, -1, r.ActiveTime, r.RuleValue
FROM tb_policy p
JOIN (VALUES
    (2, 247, ''), (4, 247, ''),
    (1, 1, 'url_category=' || rtrim(repeat('00000000 ', 32)) || '|'),
    (1, 0, 'url_category=' || rtrim(repeat('00000000 ', 32)) || '|'),
    (6, 1, 'url_category=' || rtrim(repeat('00000000 ', 32)) || '|'),
    (6, 0, 'url_category=' || rtrim(repeat('00000000 ', 32)) || '|'),
    (9, 1, ''), (9, 0, ''),
    (8, 247, 'appcategory='),
    (10, 247, 'dlp_templates=|filesize_limit=30'), (11, 247, 'dlp_templates=|filesize_limit=30')
) AS r (TypeID, ActiveTime, RuleValue) ON r.TypeID = p.TypeID
WHERE p.PolicyKind IN (1, 2)
ON CONFLICT (PolicyID, ActiveTime) DO NOTHING;

-- the super administrator role and the built-in administrator account
INSERT INTO tb_role (RoleID, RoleName, IsBuiltin, RoleDescription, RoleValue, GroupValue, EndUsers)
VALUES (0, 'Administrator', 1, 'Full access', '', '', 'all')
ON CONFLICT (RoleID) DO NOTHING;

INSERT INTO tb_account (AccountName, CommonName, AccountType, RoleID, AccountDescription, EndUsers)
VALUES ('admin', 'admin', 0, 0, 'Built-in administrator', 'all')
ON CONFLICT (AccountName) DO NOTHING;

-- menu ids: the pages of gui.AccessLevel and the rights that the handlers check
INSERT INTO tb_menu (MenuID, MenuName, BindID, Parent, HasChild) VALUES
    (1, 'summary', '0', 0, 0),
    (2, 'http', '0', 0, 1),
    (3, 'ftp', '0', 0, 0),
    (6, 'logs', '0', 0, 0),
    (7, 'reports', '0', 0, 0),
    (8, 'updates', '0', 0, 0),
    (9, 'notifications', '0', 0, 0),
    (10, 'administration', '0', 0, 1),
    (409, 'http_config', '0', 2, 0),
    (1003, 'iwss_config', '0', 10, 0),
    (1004, 'network_config', '0', 10, 0),
    (1005, 'login_accounts', '0', 10, 0),
    (1006, 'config_backup', '0', 10, 0),
    (1007, 'patch_management', '0', 10, 0),
    (1010, 'product_license', '0', 10, 0),
    (1011, 'support', '0', 10, 0)
ON CONFLICT (MenuID) DO NOTHING;

INSERT INTO tb_menu_group (GroupID, GroupName, GroupDescription, MenuIDs) VALUES
    (1, 'Policies', 'HTTP and FTP policies and settings', '2;3;409;'),
    (2, 'Logs and Reports', 'Logs, reports and the summary', '1;6;7;'),
    (3, 'Updates and Notifications', 'Updates and notifications', '8;9;'),
    (4, 'Administration', 'System administration', '10;1003;1004;1005;1006;1007;1010;1011;')
ON CONFLICT (GroupID) DO NOTHING;
