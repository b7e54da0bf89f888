-- Schema and seed of the SQL stand-in (stubs.SqlServer): the tables and columns that the app's
-- SQL names. Terminal "1" is setting.xml's DeviceID; the users are user.xml's; sectors are the
-- halls of hall.xml. Passwords: Admin 1234, Waiter 5555.
CREATE TABLE mnrUsers (ID INT PRIMARY KEY, Number INT, Name VARCHAR(50));
CREATE TABLE mnrPOSUserOption (ID INT PRIMARY KEY, UserID INT, [Password] VARCHAR(50));
CREATE TABLE mnrPOSStationUser (UserOptionID INT, StationID INT);
CREATE TABLE mnrPOSTerminal (Name VARCHAR(50), StationID INT, WithTable INT);
CREATE TABLE mnrPOSUserSector (UserID INT, SectorID INT);
CREATE TABLE mnrPOSSector (ID INT PRIMARY KEY, Number INT);
CREATE TABLE mnrPOSTable (ID INT PRIMARY KEY, Number INT, SectorID INT, Flag INT);
CREATE TABLE mnrPOSBill (ID INT PRIMARY KEY, Number INT);
CREATE TABLE mnrPOSBillTable (ParentID INT, TableID INT, Number INT);

INSERT INTO mnrUsers VALUES (1, 11, 'Admin'), (2, 12, 'Waiter');
INSERT INTO mnrPOSUserOption VALUES (1, 1, '1234'), (2, 2, '5555');
INSERT INTO mnrPOSStationUser VALUES (1, 1), (2, 1);
INSERT INTO mnrPOSTerminal VALUES ('1', 1, 1);
INSERT INTO mnrPOSSector VALUES (1, 1), (2, 2);
INSERT INTO mnrPOSUserSector VALUES (1, 1), (1, 2), (2, 1);
-- hall 1: T1 and T3 free, T2 and T4 busy; hall 2: E1 free, E2 busy
INSERT INTO mnrPOSTable VALUES (1, 1, 1, 0), (2, 2, 1, 1), (3, 3, 1, 0), (4, 4, 1, 1), (5, 1, 2, 0), (6, 2, 2, 1);
INSERT INTO mnrPOSBill VALUES (1, 101), (2, 102), (3, 103);
INSERT INTO mnrPOSBillTable VALUES (1, 2, 1), (2, 4, 1), (3, 6, 1);
