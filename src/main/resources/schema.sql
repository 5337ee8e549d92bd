-- Schema of the `monopoly` database (MariaDB); loaded by scripts/db.sh, safe to load again.
CREATE TABLE IF NOT EXISTS user (
  uid INT AUTO_INCREMENT PRIMARY KEY,
  login VARCHAR(255) NOT NULL UNIQUE,
  name VARCHAR(255) NOT NULL DEFAULT '',
  email VARCHAR(255) NOT NULL DEFAULT '',
  password VARCHAR(255) NOT NULL DEFAULT '',
  gender VARCHAR(16) NOT NULL DEFAULT '',
  photoUrl VARCHAR(1024) NOT NULL DEFAULT '',
  friendsList TEXT,
  level INT NOT NULL DEFAULT 1,
  currentExp INT NOT NULL DEFAULT 0,
  expToLevel INT NOT NULL DEFAULT 500,
  money_game INT NOT NULL DEFAULT 0,
  money_earn INT NOT NULL DEFAULT 0,
  money_real INT NOT NULL DEFAULT 0,
  winCount INT NOT NULL DEFAULT 0,
  drawCount INT NOT NULL DEFAULT 0,
  loseCount INT NOT NULL DEFAULT 0,
  leaveCount INT NOT NULL DEFAULT 0,
  gamesPlayed INT NOT NULL DEFAULT 0,
  dayLoginIn INT NOT NULL DEFAULT 0,
  avatarIndex INT NOT NULL DEFAULT 0,
  useAvatar INT NOT NULL DEFAULT 0,
  typingColor INT NOT NULL DEFAULT -1,
  rightsLevel INT NOT NULL DEFAULT 0,
  energy INT NOT NULL DEFAULT 2,
  energyMax INT NOT NULL DEFAULT 2,
  lastEnergyRegenTime BIGINT NOT NULL DEFAULT 0,
  mafiaBonusExpiredDate BIGINT NOT NULL DEFAULT 0,
  vipBonusExpiredDate BIGINT NOT NULL DEFAULT 0,
  bonusBonusExpiredDate BIGINT NOT NULL DEFAULT 0,
  lastVisitDate BIGINT NOT NULL DEFAULT 0,
  dailyBonusLastReceivedDate BIGINT NOT NULL DEFAULT 0,
  ban_time BIGINT NOT NULL DEFAULT 0,
  chat_ban_time BIGINT NOT NULL DEFAULT 0,
  rankWinRate INT NOT NULL DEFAULT 0,
  rankWeeklyWinRate INT NOT NULL DEFAULT 0,
  rankMoneyGame INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS games (
  uid INT PRIMARY KEY,
  playersIds VARCHAR(255) NOT NULL DEFAULT '',
  winner INT NOT NULL DEFAULT 0,
  stake INT NOT NULL DEFAULT 0,
  startTime BIGINT NOT NULL DEFAULT 0,
  endTime BIGINT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS presents (
  presentId INT PRIMARY KEY,
  price INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS exp_table (
  id INT PRIMARY KEY,
  level1 INT NOT NULL, level2 INT NOT NULL, level3 INT NOT NULL, level4 INT NOT NULL, level5 INT NOT NULL,
  level6 INT NOT NULL, level7 INT NOT NULL, level8 INT NOT NULL, level9 INT NOT NULL, level10 INT NOT NULL
);

CREATE TABLE IF NOT EXISTS money_operations (
  id INT AUTO_INCREMENT PRIMARY KEY,
  `userId` INT NOT NULL,
  `before` INT NOT NULL,
  `after` INT NOT NULL,
  `value` INT NOT NULL,
  `stockValue` INT NOT NULL,
  `valueType` INT NOT NULL,
  `operationType` INT NOT NULL,
  `date` BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS users_presents (
  id INT AUTO_INCREMENT PRIMARY KEY,
  senderId INT NOT NULL,
  receiverId INT NOT NULL,
  presentId INT NOT NULL
);

CREATE TABLE IF NOT EXISTS errors (
  id INT AUTO_INCREMENT PRIMARY KEY,
  errorId INT NOT NULL,
  errorClass TEXT,
  errorText TEXT,
  stuckTrace TEXT,
  userId VARCHAR(64) NOT NULL,
  `date` BIGINT NOT NULL
);

CREATE TABLE IF NOT EXISTS googleplaypurchases (
  orderId VARCHAR(255) PRIMARY KEY,
  packageName VARCHAR(255),
  productId VARCHAR(255),
  purchaseState INT NOT NULL DEFAULT 0,
  purchaseTime BIGINT NOT NULL DEFAULT 0,
  purchaseToken TEXT,
  rawData TEXT,
  signature TEXT,
  isConsume INT NOT NULL DEFAULT 0,
  uid INT NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS offline_messages (
  id INT AUTO_INCREMENT PRIMARY KEY,
  userId INT NOT NULL,
  senderId INT NOT NULL,
  message TEXT NOT NULL,
  `date` BIGINT NOT NULL
);

INSERT IGNORE INTO exp_table VALUES (0, 500, 1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000);
INSERT IGNORE INTO presents VALUES (1, 5), (2, 10), (3, 25), (4, 50);
